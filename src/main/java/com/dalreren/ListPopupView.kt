/*
 * Shows a centred popup in which the user picks tags from a searchable list, in single or multiple
 * selection mode, and hands the checked tags to a listener on confirm. The constructor fills the
 * pinyin fields on the beans, inflates the popup, builds the adapter and wires the listeners;
 * show() then displays it. Selection changes write straight to each bean's isChecked, while
 * mChangedMap keeps each touched bean's first-seen state so that dismissing without confirming can
 * roll those changes back. The adapter shows a search-filtered subset of mList, and the select-all
 * toggle and its icon act only on that shown subset.
 */
package com.dalreren

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.adapter.CommonTagFlowAdapter
import com.tortarel.JustErp.lib.logic.model.CommonTagFlowBean
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.R
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup
import com.tortarel.JustErp.lib.utils.Tools

/**
 * The beans in data are shared with the caller, not copied: their pinyin fields and isChecked are
 * written in place, so the caller's objects reflect the selection.
 */
class ListPopupView(context: Context, data: MutableList<out CommonTagFlowBean>, title: String, isSingle: Boolean) : View.OnClickListener, CommonTagFlowAdapter.OnCommonTagClickListener {
    private val mContext = context
    private var mEasyPopup:EasyPopup
    private var mIvSelectAll:ImageView
    private var mRvList:RecyclerView
    private var mNsvLabels:NestedScrollView
    private var mEtSearch:EditText
    private var mAdapter:BaseRecyclerAdapter<CommonTagFlowBean>
    /**
     * True when every row the adapter currently shows is checked; it decides whether the
     * select-all toggle selects or clears.
     */
    private var isSelectAllFlag = false
    /**
     * Set by confirm just before dismissing so the dismiss listener keeps the changes; reset after
     * each dismissal.
     */
    private var isCommit = false
    /**
     * Holds every bean whatever the search text, so each search filters from the full set rather
     * than from the previous result.
     */
    internal var mList:MutableList<CommonTagFlowBean> = ArrayList()
    // original checked state of every bean touched since the popup was shown
    private val mChangedMap: MutableMap<CommonTagFlowBean, Boolean> = HashMap()

    init {
        // The pinyin fields must be filled before any search runs, because the search matches on
        // them.
        mList.addAll(formatPingYin(data))

        mEasyPopup =  EasyPopup.create().apply {
            setDimColor(Color.BLACK)
            setDimValue(0.4f)
            setBackgroundDimEnable(true)
            setContext(context)
                .setContentView(LayoutInflater.from(context).inflate(R.layout.popu_tag_list_choose, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
            .apply()
        mEasyPopup.findViewById<TextView>(R.id.tv_title).text=title
        mIvSelectAll = mEasyPopup.findViewById<ImageView>(R.id.iv_select_all)
        mRvList = mEasyPopup.findViewById<RecyclerView>(R.id.rv_list)
        mNsvLabels = mEasyPopup.findViewById<NestedScrollView>(R.id.nsv_labels)
        mEtSearch = mEasyPopup.findViewById<EditText>(R.id.et_search)
        mEasyPopup.findViewById<View>(R.id.ll_select_all).visibility = if(isSingle) View.GONE else View.VISIBLE
        mAdapter = object : BaseRecyclerAdapter<CommonTagFlowBean>(mContext, R.layout.item_check_list) {
            override fun bindData(holder: RecyclerViewHolder?, position: Int, item: CommonTagFlowBean?) {
                if(item != null){
                    holder?.setText(R.id.tv_name,item.mName)
                    holder?.itemView?.isSelected = item.isChecked
                    holder?.itemView?.setOnClickListener{
                        // single mode: clear every other selection first
                        if (isSingle && !item.isChecked){
                            // flag becomes true only if some bean other than the clicked one was
                            // checked, so the full refresh happens only when other rows change;
                            // the clicked row is refreshed by notifyItemChanged below.
                            var flag=false
                            mList.forEach{
                                if(it.isChecked&&it!= item) flag=true
                                // Iterates mList, not just the shown rows, so a selection hidden
                                // by the search is also cleared, and its original true state is
                                // recorded first.
                                if(it.isChecked) updateChangeMap(it, true)
                                it.isChecked = false
                            }
                            if(flag) notifyDataSetChanged()
                        }
                        // In single mode, tapping the already checked item takes this toggle alone
                        // and leaves nothing selected.
                        item.isChecked = !item.isChecked
                        notifyItemChanged(position)
                        // Runs after the toggle, so onTagClick sees the new state.
                        onTagClick(position, item)
                    }
                }
            }
        }
        mRvList.layoutManager=LinearLayoutManager(mContext)
        mRvList.adapter=mAdapter
        mAdapter.clearAndAddList(data)
        initListener()
    }

    private var onItemSelectedListener: ListPopupView.OnItemSelectedListener? = null
    fun setOnItemSelectedListener(onItemSelectedListener: ListPopupView.OnItemSelectedListener?) {
        this.onItemSelectedListener = onItemSelectedListener
    }

    private fun initListener() {
        mEasyPopup.findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        mEasyPopup.findViewById<View>(R.id.tv_sure).setOnClickListener(this)
        mEasyPopup.findViewById<View>(R.id.ll_select_all).setOnClickListener(this)
        mEasyPopup.setOnDismissListener {
            // dismissed without confirming: restore the original selection
            if (!isCommit) {
                // Each entry holds the first recorded state. For example, a bean that was checked,
                // is kept checked by select-all and is then unchecked by hand maps to true and is
                // restored to checked.
                for (it in mChangedMap.entries) {
                    it.key.isChecked = it.value
                }
                if (mChangedMap.size > 0) {
                    mAdapter.notifyDataSetChanged()
                }
            }
            // Cleared on confirm as well, so the next showing starts recording afresh.
            mChangedMap.clear()
            isCommit = false
        }
        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(edt: Editable?) {
                // The text is trimmed, and an empty query keeps every bean with a non-empty name,
                // because contains("") is true.
                val searchText = mEtSearch.text.toString().trim()
                val list: MutableList<CommonTagFlowBean> = ArrayList()
                for (label in mList) {
                    if (StringUtil.isEmpty(label.mName)) continue
                    // Name and full pinyin match anywhere in the string, but the initials match
                    // only as a prefix, all ignoring case.
                    if (label.mName.contains(searchText, ignoreCase = true) || StringUtil.isNotEmpty(label.localPingYin) && label.localPingYin.contains(searchText, ignoreCase = true) ||
                        StringUtil.isNotEmpty(label.localPingYinFirst) && label.localPingYinFirst.startsWith(searchText,true)) {
                        list.add(label)
                    }
                }
                mAdapter.clearAndAddList(list)
                // The shown subset has changed, so the select-all state is recomputed against it.
                checkIsSelectAll()
            }
        })
    }


    override fun onClick(v: View?) {
        if(v!=null && v.id == R.id.tv_cancel){
            mEasyPopup.dismiss()
        }else if(v !=null && v.id == R.id.tv_sure ){
            // Must be set before dismiss(), or the dismiss listener would roll the selection back.
            isCommit = true
            onItemSelectedListener?.let {
                val list= ArrayList<CommonTagFlowBean>()
                // Collects from mList, so checked beans hidden by the current search are still
                // reported.
                mList.forEach{ if (it.isChecked) list.add(it) }
                it.onItemSelected(list)
            }
            mEasyPopup.dismiss()
        }else if(v !=null && v.id == R.id.ll_select_all){
            if (isSelectAllFlag) {
                unselectAll()
            } else {
                selectAll()
            }
        }
    }

    override fun onTagClick(position: Int, tagBean: CommonTagFlowBean?) {
        // If the filter shows no rows while mList is non-empty, no unchecked row is found and the
        // flag becomes true.
        checkIsSelectAll()
        // Passes !isChecked, which is the state before the click; updateChangeMap ignores beans it
        // has already recorded.
        tagBean?.let { updateChangeMap(it, !tagBean.isChecked) }
    }

    private fun selectAll() {
        mIvSelectAll.setImageDrawable(mContext.resources.getDrawable(R.drawable.ico_statusok_a))
        isSelectAllFlag = true
        // Acts only on the rows that match the current search.
        for (label in mAdapter.getmData()) {
            // Records the state before it is overwritten; a bean's first record wins.
            updateChangeMap(label, label.isChecked)
            label.isChecked = true
        }
        mAdapter.notifyDataSetChanged()
    }
    private fun unselectAll() {
        mIvSelectAll.setImageDrawable(mContext.resources.getDrawable(R.drawable.ico_status_cancel))
        isSelectAllFlag = false
        for (label in mAdapter.getmData()) {
            updateChangeMap(label, label.isChecked)
            label.isChecked = false
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun checkIsSelectAll() {
        // With an empty mList, the flag and icon keep their previous values.
        if (mList.size == 0) return
        isSelectAllFlag = true
        for (label in mAdapter.getmData()) {
            if (!label.isChecked) {
                isSelectAllFlag = false
                break
            }
        }
        mIvSelectAll.setImageDrawable(mContext.resources.getDrawable(if (isSelectAllFlag) R.drawable.ico_statusok_a else R.drawable.ico_status_cancel))
    }

    /**
     * Keeps only the first value per bean, so the map holds the state from before any change since
     * the popup was last shown.
     */
    private fun updateChangeMap(tagBean: CommonTagFlowBean, originChecked: Boolean) {
        if (!mChangedMap.containsKey(tagBean)) {
            mChangedMap[tagBean] = originChecked
        }
    }

    /**
     * Returns the same list object cast, not a copy, so mList ends up holding the caller's beans.
     */
    private fun formatPingYin(lableList: MutableList<out CommonTagFlowBean>): MutableList<CommonTagFlowBean> {
        for (label in lableList) {
            label.localPingYin = Tools.getPingYin(label.mName)
            label.localPingYinFirst = Tools.getPingYinFirst(label.mName)
        }
        return lableList as MutableList<CommonTagFlowBean>
    }

    fun show() {
        // The context must be an Activity; any other context throws ClassCastException here.
        mEasyPopup.showAtLocation((mContext as Activity).window.decorView, Gravity.CENTER,0,0)
        checkIsSelectAll()
    }

    /**
     * Called only on confirm, with a new list of the checked beans; cancel or any other dismissal
     * sends nothing.
     */
    interface OnItemSelectedListener {
        fun onItemSelected(labels: ArrayList<CommonTagFlowBean>)
    }

}
