/*
 * Shows a list of recorded network requests, read once from JustSP temp data as a JSON array of
 * NetWorkEvent and then wiped from storage. onCreate hides the floating action controller and
 * onDestroy shows it again. Each row shows the request fields with bold gray labels built by
 * wrapContent. The response is clipped to MAX_LINE lines until it is tapped, and the expanded
 * state and measured line count are kept on each NetWorkEvent, so they survive rebinding. Tapping
 * the title opens DebugNumDialog, and the clean button empties the list and posts a CleanLogEvent.
 */
package com.talnoto

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.model.CleanLogEvent
import com.tortarel.JustErp.lib.logic.model.NetWorkEvent
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent
import com.tortarel.JustErp.lib.logic.util.StatusBarUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.R
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import org.greenrobot.eventbus.EventBus

/**
 * @desc 网络请求信息
 */
class DebugHttpPackDetailActivity : Activity(), View.OnClickListener {
    private lateinit var mRecyclerView: RecyclerView
    lateinit var mCleanBtn: View
    lateinit var mTitleTV: TextView
    private lateinit var mAdapter: BaseRecyclerAdapter<NetWorkEvent>
    private var mSource = ""
    /**
     * Starts as an empty list and is replaced only when stored data is non-empty. onClick
     * re-creates it if it has become null.
     */
    private var mData: MutableList<NetWorkEvent>? = ArrayList()
    /**
     * Line limit for a collapsed response and the threshold below which a response is never
     * collapsed.
     */
    private val MAX_LINE = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_httppack_layout)
        FloatActionController.getInstance().hide()
        initView()
        initData()
    }

    private fun initView() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.blue_text), 0)
        mTitleTV = findViewById(R.id.title_tv)
        mTitleTV.setOnClickListener(this)
        mCleanBtn = findViewById(R.id.clean_btn)
        mCleanBtn.setOnClickListener(this)
        mRecyclerView = findViewById(R.id.recyclerView)
        val decor = NormalItemDecoration(ContextCompat.getColor(this, R.color.black_light))
        mRecyclerView.addItemDecoration(decor)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    private fun initData() {
        mSource = JustSP.get().tempData
        // Wiping right after reading means the data is shown once; reopening without newly stored
        // data gives an empty list.
        JustSP.get().cleanTempData()
        if (StringUtil.isNotEmpty(mSource)) {
            mData = JSON.parseArray(mSource, NetWorkEvent::class.java)
        }
        // For example, 3 parsed events give the title "明细(3)".
        mData?.let { mTitleTV.text = "明细(${it.size})" }

        mAdapter = object : BaseRecyclerAdapter<NetWorkEvent>(this, R.layout.adapter_httplog_layout) {
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: NetWorkEvent) {
                holder.setText(R.id.start_tv, item.startTime)
                holder.setText(R.id.code_tv, item.code.toString())
                // Start time is green for any code from 200 to 299 (e.g. 204) and red otherwise
                // (e.g. 304 or 500).
                holder.setTextColor(
                    R.id.start_tv, if (item.code in 200..299) resources.getColor(
                        R.color.green_text
                    ) else resources.getColor(R.color.red_text)
                )
                // Second line is this app's version name, or empty if it cannot be read.
                holder.setText(
                    R.id.http_protocol,
                    "${item.protocolVersion}\n${getVersionName(this@DebugHttpPackDetailActivity)}"
                )
                holder.setText(R.id.xhost_tv, wrapContent("xHost: ", item.xHost))
                holder.setText(R.id.cost_tv, wrapContent("Cost: ", item.costTime.toString() + "ms"))
                holder.setText(R.id.url_tv, wrapContent("Url: ", item.url))
                // Query, method and args rows are hidden when empty; their text is still set,
                // which then holds only the label.
                holder.setVisibility(R.id.query_tv, if (StringUtil.isEmpty(item.query)) View.GONE else View.VISIBLE)
                holder.setText(R.id.query_tv, wrapContent("Query: ", item.query))
                holder.setVisibility(R.id.method_tv, if (StringUtil.isEmpty(item.method)) View.GONE else View.VISIBLE)
                holder.setText(R.id.method_tv, wrapContent("Method: ", item.method))
                holder.setVisibility(R.id.args_tv, if (StringUtil.isEmpty(item.args)) View.GONE else View.VISIBLE)
                holder.setText(R.id.args_tv, wrapContent("Args: ", item.args))
                holder.setText(R.id.response_tv, wrapContent("Response: ", item.response))
                holder.setOnClickListener(R.id.copy_btn, View.OnClickListener {
                    StringUtil.copy2Clipboard(applicationContext, item.copyDesc)
                    ToastUtil.getInstance().showToast("已复制到剪切板")
                })
                // Returning true consumes the long press, so the copy click does not also fire.
                holder.setOnLongClickListener(R.id.copy_btn, object : View.OnLongClickListener {
                    override fun onLongClick(v: View): Boolean {
                        UMengEvent.httpLog(item.copyDesc)
                        ToastUtil.getInstance().showToast("已上传")
                        return true
                    }
                })
                holder.setVisibility(R.id.more_bg, if (item.expand) View.GONE else View.VISIBLE)
                holder.setOnClickListener(R.id.response_tv, View.OnClickListener {
                    triggerContent(holder, position, item)
                })
                holder.setOnClickListener(R.id.more_bg, View.OnClickListener {
                    triggerContent(holder, position, item)
                })
                (holder.getView(R.id.response_tv) as TextView).post(object : Runnable {
                    // Posting defers the read until the TextView has laid out the new text, and
                    // the count is stored only the first time (while still 0 or less).
                    override fun run() {
                        if (item.lineCount <= 0) {
                            item.lineCount = (holder.getView(R.id.response_tv) as TextView).lineCount
                        }
                    }
                })
                (holder.getView(R.id.response_tv) as TextView).maxLines =
                    if (item.expand) Integer.MAX_VALUE else MAX_LINE
                holder.setVisibility(R.id.more_bg, if (item.expand) View.GONE else View.VISIBLE)
            }

            // Line count is measured lazily if the posted read has not run yet. Responses under 20
            // lines always expand and lose the "more" overlay. Longer ones toggle, e.g. 35 lines:
            // expanded to unlimited, tapped again back to 20 lines. When collapsing, the list
            // scrolls to the row so it stays visible after shrinking. notifyDataSetChanged rebinds
            // all rows, so bindData reapplies the state stored on each item.
            fun triggerContent(holder: RecyclerViewHolder, position: Int, item: NetWorkEvent) {
                if (item.lineCount <= 0) {
                    item.lineCount = (holder.getView(R.id.response_tv) as TextView).lineCount
                }
                //行数少于最小，不隐藏了
                if (item.lineCount < MAX_LINE) {
                    (holder.getView(R.id.response_tv) as TextView).maxLines = Integer.MAX_VALUE
                    holder.setVisibility(R.id.more_bg, View.GONE)
                    item.expand = true;
                } else {
                    item.expand = !item.expand
                    (holder.getView(R.id.response_tv) as TextView).maxLines =
                        if (item.expand) Integer.MAX_VALUE else MAX_LINE
                    holder.setVisibility(R.id.more_bg, if (item.expand) View.GONE else View.VISIBLE)
                    if (!item.expand) {
                        mRecyclerView.scrollToPosition(position)
                    }
                }
                notifyDataSetChanged();
            }
        }
        mRecyclerView.adapter = mAdapter
        mAdapter.clearAndAddList(mData)
    }

    /**
     * Styles only the label range [0, tag.length) bold and gray, then appends the content unstyled
     * if it is non-empty. For example, ("Cost: ", "120ms") gives "Cost: 120ms" with only "Cost: "
     * styled, and empty content gives just the label.
     */
    fun wrapContent(tag: String, content: String?): CharSequence {
        val sb = SpannableStringBuilder()
        val tagSpan = SpannableString(tag)
        //粗体
        tagSpan.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            tag.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        //颜色
        tagSpan.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.gray_text_2)),
            0,
            tag.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        sb.append(tagSpan)
        if (StringUtil.isNotEmpty(content)) {
            sb.append(content)
        }
        return sb
    }


    override fun onClick(v: View?) {
        if (v == mTitleTV) {
            DebugNumDialog(this).show()
            return
        }
        if (v == mCleanBtn) {
            // Ensures a list exists so the adapter and the title get an empty list rather than
            // null.
            if (mData == null) {
                mData = ArrayList()
            }
            mData?.clear()
            mAdapter.clearAndAddList(mData)
            if (mData != null) {
                // After clearing, this always shows "明细(0)".
                mTitleTV.text = "明细(${mData?.size})"
            }
            // Broadcast on the default EventBus for any subscriber that keeps the recorded log.
            EventBus.getDefault().post(CleanLogEvent())
        }
    }

    /**
     * Returns an empty string when the package info lookup throws. It is called on every row bind.
     */
    fun getVersionName(context: Context): String {
        try {
            val packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0)
            return packageInfo.versionName
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return ""
    }

    /**
     * Restores the floating controller hidden in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        FloatActionController.getInstance().show()
    }

    /**
     * The View argument is ignored; this only closes the screen.
     */
    fun back(view: View) {
        finish()
    }
}
