/*
 * Shows a dimmed popup of tags that the user can tick, filter by name or pinyin, select all at
 * once, and then confirm or cancel. The constructor fills the pinyin fields on each bean, keeps
 * the full list in mList and hands the same beans to a CommonTagFlowAdapter. Filtering swaps only
 * the adapter's data, so ticks survive a filter change. Each tag click and select-all change first
 * records the bean's earlier state in mChangedMap, and the dismiss listener uses that record to
 * undo the changes unless the confirm button set isCommit. Call show() with an Activity context;
 * the listener receives the ticked beans from the full list plus a search-type marker.
 */
package com.dalreren

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.tortarel.JustErp.common.ui.FlowLayout.TagFlowLayout
import com.tortarel.JustErp.common.util.ScreenUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.adapter.CommonTagFlowAdapter
import com.tortarel.JustErp.lib.logic.adapter.CommonTagFlowAdapter.OnCommonTagClickListener
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean
import com.tortarel.JustErp.lib.style.R
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup
import com.tortarel.JustErp.lib.utils.Tools

/**
 * 标签多选弹窗
 * [showTitle] 标题
 */
class LabelTagPopupView(
    private val mContext: Context,
    data: List<CommonTagFlowBean>,
    showTitle: String)
    : View.OnClickListener, OnCommonTagClickListener {
    /**
     * Full, unfiltered tag list; confirm reads ticks from here, so ticked beans hidden by the
     * filter are still reported.
     */
    private val mList = ArrayList<CommonTagFlowBean>()

    /**
     *  key 标签实体; value 原先是否选中
     */
    private val mChangedMap = HashMap<CommonTagFlowBean, Boolean>()
    private var mEasyPopup: EasyPopup
    private val mTagAdapter: CommonTagFlowAdapter
    /**
     * Set only by the confirm button, then read and reset by the dismiss listener, so cancel, an
     * outside tap or any other dismiss restores the original ticks.
     */
    private var isCommit = false
    /**
     * Tracks whether every bean in the adapter's current data is ticked; decides whether the
     * select-all row selects or clears.
     */
    private var isSelectAllFlag = false
    private var isShowSearchType = 0 //是否显示搜索模式选项,0=不显示；1=包含任意一个，2=包含所有
    private var mIvSelectAll: ImageView
    private var mTflLabels: TagFlowLayout
    private var mNsvLabels: NestedScrollView
    private var mEtSearch: EditText
    private var mLlSearchType: LinearLayout
    private var mVSearchTypeLine: View

    private var mLlTypeAny: LinearLayout
    private var mLlTypeAll: LinearLayout

    init {
        mList.addAll(formatPingYin(data))
        // Height is the screen height integer-divided by 10, then multiplied by 7; for example,
        // 1920 gives 192*7=1344 px.
        mEasyPopup = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setContext(mContext)
                .setContentView(LayoutInflater.from(mContext).inflate(R.layout.popu_tag_flow_choose, null),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtil.getInstance(mContext).getScreenHeight() / 10 * 7).apply()
        val mTitle = mEasyPopup.findViewById<TextView> (R.id.tv_title)
        mTitle.text = showTitle

        mIvSelectAll = mEasyPopup.findViewById (R.id.iv_select_all)
        mTflLabels = mEasyPopup.findViewById (R.id.tfl_labels)
        mNsvLabels = mEasyPopup.findViewById (R.id.nsv_labels)
        mEtSearch = mEasyPopup.findViewById (R.id.et_search)
        mLlSearchType = mEasyPopup.findViewById (R.id.ll_search_type)
        mVSearchTypeLine = mEasyPopup.findViewById (R.id.v_search_type_line)
        mLlTypeAny = mEasyPopup.findViewById (R.id.ll_type_any)
        mLlTypeAll = mEasyPopup.findViewById (R.id.ll_type_all)
        // Any-match is pre-selected in the UI even while isShowSearchType is 0, so the callback
        // marker stays empty until the all-match row is chosen.
        mLlTypeAny.isSelected = true
        // The adapter starts on the same beans as mList, so tick changes made through either are
        // shared.
        mTagAdapter = CommonTagFlowAdapter(mContext, mTflLabels, data)
        mTflLabels.adapter = mTagAdapter
        initListener()
    }

    /**
     * 控制是否显示搜索类型
     * @param showSearchType 0=不显示；1=包含任意一个，2=包含所有
     */
    fun setShowSearchType(showSearchType: Int) {
        isShowSearchType = showSearchType
        if (isShowSearchType > 0) {
            mLlSearchType.visibility = View.VISIBLE
            mVSearchTypeLine.visibility = View.VISIBLE
            // performClick routes through onClick, which sets the row highlight and overwrites
            // isShowSearchType with 1 or 2, so any value above 1 ends up as 2.
            if (isShowSearchType == 1) {
                mLlTypeAny.performClick()
            } else {
                mLlTypeAll.performClick()
            }
        } else {
            // Zero or a negative value hides the rows but keeps the stored value as given.
            mLlSearchType.visibility = View.GONE
            mVSearchTypeLine.visibility = View.GONE
        }

    }

    private fun initListener() {
        mTagAdapter.setOnTagClickListener(this)
        mEasyPopup.findViewById<View> (R.id.tv_cancel).setOnClickListener(this)
        mEasyPopup.findViewById<View> (R.id.tv_sure).setOnClickListener(this)
        mEasyPopup.findViewById<View> (R.id.ll_select_all).setOnClickListener(this)
        mLlTypeAny.setOnClickListener(this)
        mLlTypeAll.setOnClickListener(this)
        // Runs on every dismissal. Each map entry holds the state a bean had before its first
        // change in this session, so restoring it undoes any number of toggles. Clearing
        // afterwards gives the next session a fresh record.
        mEasyPopup.setOnDismissListener {
            if (!isCommit) { //如果不是点击的确定,恢复原有的选中情况
                val entries = mChangedMap.entries
                for ((key, value) in entries) {
                    key.isChecked = value
                }
                if (mChangedMap.size > 0) {
                    mTagAdapter.notifyDataChanged()
                }
            }
            mChangedMap.clear()
            isCommit = false
        }

        //按下回车时按名称过滤标签
        mEtSearch.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                // This Enter path matches the raw name case-sensitively and ignores pinyin, unlike
                // the text watcher below, which already refilters on each edit.
                val s = mEtSearch.text.toString().trim()
                val arrayList = ArrayList<CommonTagFlowBean>()
                for (item in mList) {
                    val mName = item.mName
                    if (mName.contains(s)) {
                        arrayList.add(item)
                    }
                }
                mTagAdapter.setDate(arrayList)
                mTagAdapter.notifyDataChanged()
                checkIsSelectAll()
            }
            // Returning false leaves the key event unconsumed, so default handling still runs.
            false
        }

        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // An empty input matches every name because contains("") is true, which restores
                // the full list.
                val inputStr = mEtSearch.text.toString().trim()
                val arrayList = ArrayList<CommonTagFlowBean>()
                for (item in mList) {
                    val mName = item.mName
                    // Full pinyin may match anywhere, ignoring case, while initials must match
                    // from the start; for example, initials "zs" match input "Z" but not "s".
                    val contains1 = StringUtil.isNotEmpty(item.localPingYin) && item.localPingYin.contains(inputStr,true)
                    val contains2 = StringUtil.isNotEmpty(item.localPingYinFirst) &&item.localPingYinFirst.startsWith(inputStr,true)
                    when {
                        mName.contains(inputStr, true)
                                || contains1
                                || contains2
                        -> arrayList.add(item)
                    }
                }
                mTagAdapter.setDate(arrayList)
                mTagAdapter.notifyDataChanged()
                // Refreshes the select-all icon for the new visible subset.
                checkIsSelectAll()
            }

        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> mEasyPopup.dismiss()
            R.id.tv_sure -> {
                // Must be set before dismiss() so the dismiss listener keeps the ticks.
                isCommit = true
                if (this@LabelTagPopupView.onItemSelectedListener != null) {
                    val arrayList = ArrayList<CommonTagFlowBean>()
                    // Scans mList rather than the adapter data, so ticked beans hidden by the
                    // current filter are included.
                    for (item in mList) {
                        if (item.isChecked) {
                            arrayList.add(item)
                        }
                    }
                    // The marker is "&" only when the all-match type is active; otherwise it is
                    // empty.
                    this@LabelTagPopupView.onItemSelectedListener?.onItemSelected(arrayList,(if (isShowSearchType==2) "&" else ""))
                }
                mEasyPopup.dismiss()
            }
            R.id.ll_select_all -> {
                // Toggles based on the flag that checkIsSelectAll keeps in step with the visible
                // ticks.
                if (isSelectAllFlag) {
                    unselectAll()
                } else {
                    selectAll()
                }
            }

            R.id.ll_type_any -> { //包含任意一个
                mLlTypeAny.isSelected = true
                mLlTypeAll.isSelected = false
                isShowSearchType = 1;
            }

            R.id.ll_type_all -> { //包含所有
                mLlTypeAny.isSelected = false
                mLlTypeAll.isSelected = true
                isShowSearchType = 2;
            }
        }
    }

    /**
     * The negation of isChecked is passed as the original state; this equals the pre-click state
     * when the adapter has toggled the bean before calling back. updateChangeMap ignores it if the
     * bean is already recorded.
     */
    override fun onTagClick(position: Int, tagBean: CommonTagFlowBean?) {
        checkIsSelectAll()
        tagBean?.run {
            updateChangeMap(tagBean, !isChecked)
        }
    }

    /**
     * 全选
     */
    private fun selectAll() {
        mIvSelectAll.setImageDrawable(mContext.resources.getDrawable(R.drawable.ico_statusok_a))
        isSelectAllFlag = true
        // Acts only on the adapter's current, possibly filtered data; each bean's prior state is
        // recorded before it is overwritten.
        mTagAdapter.getData().forEach {
            updateChangeMap(it, it.isChecked)
            it.isChecked = true
        }
        mTagAdapter.notifyDataChanged()
    }

    /**
     * 取消全选
     */
    private fun unselectAll() {
        mIvSelectAll.setImageDrawable(mContext.resources.getDrawable(R.drawable.ico_status_cancel))
        isSelectAllFlag = false
        // Clears ticks only on the visible beans; beans outside the current filter keep theirs.
        mTagAdapter.getData().forEach {
            updateChangeMap(it, it.isChecked)
            it.isChecked = false
        }
        mTagAdapter.notifyDataChanged()
    }

    /**
     * 检查是否全部选中
     */
    private fun checkIsSelectAll() {
        // With no tags there is nothing to check, so the flag and icon stay unchanged.
        if(mList.size==0) return
        isSelectAllFlag = true
        mTagAdapter.getData().forEach {
            if (!it.isChecked) {
                isSelectAllFlag = false
                // return@forEach only skips to the next bean; the flag cannot turn true again, so
                // the result matches breaking out of the loop.
                return@forEach
            }
        }
        val drawable = mContext.resources.getDrawable(if (isSelectAllFlag)
            R.drawable.ico_statusok_a
        else R.drawable.ico_status_cancel)
        mIvSelectAll.setImageDrawable(drawable)
    }

    /**
     * Keeps only the first recorded state per bean, so later toggles don't overwrite what the
     * dismiss listener will restore.
     */
    private fun updateChangeMap(tagBean: CommonTagFlowBean,originChecked:Boolean){
        if (!mChangedMap.containsKey(tagBean)) {
            mChangedMap[tagBean] = originChecked
        }
    }

    private fun formatPingYin(data: List<CommonTagFlowBean>): List<CommonTagFlowBean> {
        // Mutates the passed beans in place and returns the same list.
        data.forEach {
            it.localPingYin = Tools.getPingYin(it.mName)
            it.localPingYinFirst = Tools.getPingYinFirst(it.mName)
        }
        return data
    }

    fun show() {
        // mContext must be an Activity for this cast. The icon is synced after showing, so it
        // reflects ticks carried over from earlier sessions.
        mEasyPopup.showAtLocation((mContext as Activity).window.decorView, Gravity.CENTER,0,0)
        checkIsSelectAll()
    }

    /**
     * [searchType] 包含所有时为"&"，否则为空字符串
     */
    interface OnItemSelectedListener {
        fun onItemSelected(labels: ArrayList<CommonTagFlowBean>,searchType : String)
    }

    /**
     * Optional; when null, confirming only dismisses and keeps the ticks.
     */
    private var onItemSelectedListener: OnItemSelectedListener? = null

    fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener?) {
        this.onItemSelectedListener = onItemSelectedListener
    }


}
