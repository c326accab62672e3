/*
 * Shows a titled dialog of CommonTagFlowBean rows that the user checks in single- or multi-choice
 * mode, with an optional text filter and, in multi-choice mode, a select-all toggle. onCreate
 * builds the views, then the listeners, then the adapter. Row clicks, select-all and the filter
 * all change the beans' isChecked in place, while mChangedMap keeps each touched bean's state from
 * before its first change. Confirming passes the checked beans of the full list to
 * OnItemSelectedListener and keeps the changes; any other dismissal writes the saved states back.
 */
package com.tortarel.JustErp.app.mobile.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.adapter.CommonTagFlowAdapter
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.utils.Tools
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil

/**
 * The beans in data are shared rather than copied: formatPingYin writes into them and every check
 * change edits them in place, so the caller's objects carry the states.
 */
class ListDialog(
    private val mContext: Context,
    private val data: List<CommonTagFlowBean>,
    private val title: String,
    private val isSingle: Boolean
) : Dialog(mContext), View.OnClickListener,
    CommonTagFlowAdapter.OnCommonTagClickListener {
    private lateinit var mRvList: RecyclerView
    private lateinit var mNsvLabels: NestedScrollView
    private var onItemSelectedListener: OnItemSelectedListener? = null
    private lateinit var mIvSelectAll: ImageView
    private lateinit var mLlSearch: LinearLayout
    private lateinit var mEtSearch: EditText
    private lateinit var mVLine: View
    /**
     * Set only by the confirm button; the dismiss listener reads it and resets it, so each opening
     * starts uncommitted.
     */
    private var isCommit = false
    /**
     * Mirrors the select-all icon and decides whether a select-all click checks or unchecks the
     * rows the adapter currently shows.
     */
    private var isSelectAllFlag = false
    /**
     * Holds the same bean objects as data, unfiltered; the search filters from it and confirm
     * reads checked states from it whatever filter is active.
     */
    private var mList: ArrayList<CommonTagFlowBean> = ArrayList()
    /**
     * Maps each bean touched since the last dismissal to its isChecked value before the first
     * touch, so cancelling can restore it.
     */
    private var mChangedMap = HashMap<CommonTagFlowBean, Boolean>()
    private var isNeedSearch: Boolean = true

    fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener?) {
        this.onItemSelectedListener = onItemSelectedListener
    }

    /**
     * Returns this for chaining. The search row's visibility is applied only in initData, so this
     * takes effect only when called before the first show.
     */
    fun needSearch(needSearch: Boolean): ListDialog {
        isNeedSearch = needSearch
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.popu_tag_list_choose)
        initView()
        initListener()
        initData()
    }

    fun initView() {
        mList.addAll(formatPingYin(data))
        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.setText(title)
        mIvSelectAll = findViewById(R.id.iv_select_all)
        mRvList = findViewById(R.id.rv_list)
        mNsvLabels = findViewById(R.id.nsv_labels)
        mEtSearch = findViewById(R.id.et_search)
        mLlSearch = findViewById(R.id.ll_search)
        mVLine = findViewById(R.id.v_search_below_line)
        val llSelectAll: View = findViewById(R.id.ll_select_all)
        llSelectAll.setVisibility(if (isSingle) View.GONE else View.VISIBLE)
        val llContent: LinearLayout = findViewById(R.id.ll_content)
        // For example, a 1080-pixel-wide screen gives an 864-pixel content width.
        var width = ScreenUtil.getInstance(mContext).screenWidth
        llContent.layoutParams.width = width * 4 / 5
    }

    private fun initListener() {
        val tvCancel: View = findViewById(R.id.tv_cancel)
        tvCancel.setOnClickListener(this)
        val tvSure: View = findViewById(R.id.tv_sure)
        tvSure.setOnClickListener(this)
        val llSelectAll: View = findViewById(R.id.ll_select_all)
        llSelectAll.setOnClickListener(this)
        setOnDismissListener {
            // Restore the original check states when the dialog is closed without confirming
            if (!isCommit) {
                for (entry in mChangedMap.entries) {
                    entry.key.isChecked = entry.value
                }
                if (mChangedMap.size > 0) {
                    // mAdapter is assigned in initData, after initListener runs, but this lambda
                    // only fires after the dialog has been shown.
                    mAdapter!!.notifyDataSetChanged()
                }
            }
            // Cleared on every dismissal, committed or not, so the next session records fresh
            // original states.
            mChangedMap.clear()
            isCommit = false
        }
        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // With an empty key every string contains it, so all beans with a non-empty name
                // are shown; beans with an empty name are dropped once any filtering has run.
                val key = mEtSearch.getText().toString().trim()
                val list = ArrayList<CommonTagFlowBean>()
                for (bean in mList) {
                    if (StringUtil.isEmpty(bean.mName)) {
                        continue
                    }
                    // A bean matches if its name or full pinyin contains the key, or its pinyin
                    // initials start with it; for example, key "ab" matches initials "abc" but not
                    // "cab" by the initials test.
                    if (bean.mName.contains(key) || (StringUtil.isNotEmpty(
                            bean.localPingYin
                        ) && bean.localPingYin.contains(key)) ||
                        (StringUtil.isNotEmpty(bean.localPingYinFirst) && bean.localPingYinFirst
                            .startsWith(key))
                    ) {
                        list.add(bean)
                    }
                }
                mAdapter!!.clearAndAddList(list)
                // Re-checked against the filtered rows, because select-all acts only on the
                // adapter's current rows.
                checkIsSelectAll()
            }
        })
    }

    private var mAdapter: BaseRecyclerAdapter<CommonTagFlowBean>? = null

    private fun initData() {
        mAdapter = object : BaseRecyclerAdapter<CommonTagFlowBean>(
            mContext,
            R.layout.item_check_list
        ) {
            override fun bindData(holder: RecyclerViewHolder?, position: Int, item: CommonTagFlowBean?) {
                if (item != null) {
                    holder?.let { it.setText(R.id.tv_name, item.mName) }
                    holder?.itemView?.setSelected(item.isChecked)
                    holder?.itemView?.setOnClickListener {
                        // In single mode, picking an unchecked row first unchecks every bean in
                        // the full list, recording originals only for those that were checked, and
                        // redraws all rows if any was.
                        if (isSingle && !item.isChecked) {
                            var hasCheckedNow = false
                            for (bean in mList) {
                                if (bean.isChecked && bean != item) {
                                    hasCheckedNow = true
                                    updateChangeMap(bean, bean.isChecked)
                                }
                                bean.isChecked = false
                            }
                            if (hasCheckedNow) {
                                notifyDataSetChanged()
                            }
                        }
                        // Toggled after that clearing, so clicking an already checked row in
                        // single mode simply unchecks it.
                        item.isChecked = !item.isChecked
                        notifyItemChanged(position)
                        // The row is already toggled here, so onTagClick records !isChecked, which
                        // is the state before this click.
                        onTagClick(position, item)
                    }
                }
            }
        }
        mRvList.setLayoutManager(LinearLayoutManager(mContext))
        mRvList.setAdapter(mAdapter)
        // The adapter starts with the unfiltered data; its rows are replaced only after the first
        // text change in the search box.
        mAdapter!!.clearAndAddList(data)
        mLlSearch.setVisibility(if (isNeedSearch) View.VISIBLE else View.GONE)
        mVLine.setVisibility(if (isNeedSearch) View.VISIBLE else View.GONE)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_cancel) {
            dismiss()
        } else if (v?.id == R.id.tv_sure) {
            // Set before dismiss() so the dismiss listener keeps the new states instead of
            // restoring them.
            isCommit = true
            if (onItemSelectedListener != null) {
                val list = ArrayList<CommonTagFlowBean>()
                // Reads the full list, so checked beans hidden by the current filter are included.
                for (bean in mList) {
                    if (bean.isChecked) list.add(bean)
                }
                onItemSelectedListener!!.onItemSelected(list)
            }
            dismiss()
        } else if (v?.id == R.id.ll_select_all) {
            if (isSelectAllFlag) {
                unselectAll()
            } else {
                selectAll()
            }
        }
    }

    override fun onTagClick(position: Int, tagBean: CommonTagFlowBean?) {
        checkIsSelectAll()
        tagBean?.let { updateChangeMap(it, !it.isChecked) }
    }

    private fun selectAll() {
        mIvSelectAll.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_statusok_a))
        isSelectAllFlag = true
        // Only the rows the filter currently shows are checked; hidden beans keep their state.
        // Each original is recorded before it is overwritten.
        for (bean in mAdapter!!.getmData()) {
            updateChangeMap(bean, bean.isChecked)
            bean.isChecked = true
        }
        mAdapter!!.notifyDataSetChanged()
    }

    private fun unselectAll() {
        mIvSelectAll.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_status_cancel))
        isSelectAllFlag = false
        for (bean in mAdapter!!.getmData()) {
            updateChangeMap(bean, bean.isChecked)
            bean.isChecked = false
        }
        mAdapter!!.notifyDataSetChanged()
    }

    private fun checkIsSelectAll() {
        // With no beans at all, the flag and icon are left unchanged.
        if (mList.size == 0) {
            return
        }
        isSelectAllFlag = true
        for (bean in mAdapter!!.getmData()) {
            if (!bean.isChecked) {
                isSelectAllFlag = false
                break
            }
        }
        mIvSelectAll.setImageDrawable(if (isSelectAllFlag) mContext.getResources().getDrawable(R.drawable.ico_statusok_a) else mContext.getResources()
            .getDrawable(R.drawable.ico_status_cancel))
    }

    /**
     * The first recorded value wins, so repeated toggles within one session still restore the
     * state from before the first toggle.
     */
    private fun updateChangeMap(tagBean: CommonTagFlowBean, originChecked: Boolean) {
        if (!mChangedMap.containsKey(tagBean)) {
            mChangedMap.put(tagBean, originChecked)
        }
    }

    /**
     * 格式化拼音信息，便于搜索
     * @param data 数据
     * @return 数据
     */
    private fun formatPingYin(data: List<CommonTagFlowBean>): List<CommonTagFlowBean> {
        // Fills the search fields on the passed beans in place and returns the same list.
        for (bean in data) {
            bean.localPingYin = Tools.getPingYin(bean.mName)
            bean.localPingYinFirst = Tools.getPingYinFirst(bean.mName)
        }
        return data
    }

    override fun show() {
        // On the first call, Dialog.show() runs onCreate, so mAdapter exists by the next lines.
        // The icon and rows are refreshed because bean states may have changed while the dialog
        // was hidden.
        super.show()
        checkIsSelectAll()
        mAdapter!!.notifyDataSetChanged()
    }

    interface OnItemSelectedListener {
        fun onItemSelected(labels: ArrayList<CommonTagFlowBean>)
    }
}
