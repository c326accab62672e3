/*
 * Shows a paged list of warehouse operation log entries and their totals, filtered by a condition
 * object shared through ConditionHelper.get(). init seeds that condition with the current user and
 * a default date range. loadData then posts the condition to GetWorkLog and, on the first page,
 * loadCount posts the same fields to GetWorkLogTotal. A typed or scanned SKU, a changed settings
 * screen (request 301) and pull-to-refresh all rewrite or reread the shared condition and restart
 * at page 0, while load-more advances mPageNo. updateConditionListView turns the condition into
 * the chip texts at the top, and onDestroy releases the shared condition.
 */
package com.tortarel.JustErp.app.wms.erp.wmslog

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.delivery.model.WarehouseUserModel
import com.tortarel.JustErp.app.wms.erp.wmslog.model.LogCntResult
import com.tortarel.JustErp.app.wms.erp.wmslog.model.LogItem
import com.tortarel.JustErp.app.wms.erp.wmslog.model.LogResult
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.DateUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.CompanyUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.utils.Animator
import com.tortarel.JustErp.lib.utils.DisplayUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import com.luck.picture.lib.decoration.RecycleViewDivider
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.gartanix.SelectConditionListView

/** 操作日志 */
class OpLogListActivity : ErpBaseActivity(), View.OnClickListener, OnRefreshLoadMoreListener {

    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mTaskRv: RecyclerView
    private lateinit var mSearchBtn: View
    private lateinit var mConditionListView: SelectConditionListView
    private lateinit var mEdit: EditText
    private lateinit var mCleanBtn: View
    private lateinit var mScanBtn: View
    private lateinit var mOpCntTv: TextView
    private lateinit var mSkuCntTv: TextView

    private var mAdapter: BaseRecyclerAdapter<LogItem>? = null
    /**
     * Zero-based page sent as PageNum. Page 0 means a fresh query, so loadData also fetches the
     * totals and replaces mData instead of appending to it.
     */
    private var mPageNo = 0
    /**
     * Rows per request, and also the load-more threshold: a reply with fewer than 20 rows disables
     * load-more.
     */
    val PAGE_SIZE = 20
    /**
     * Every row loaded so far across pages; after each successful reply the adapter is handed this
     * whole list.
     */
    private val mData = mutableListOf<LogItem>()
    /**
     * JSON of the shared condition taken just before the settings screen opens, compared on return
     * so an unchanged condition skips the reload.
     */
    private var conditionSnap = ""
    private lateinit var expandImg: View
    /**
     * Arrow state, true at start to match the single-line chip list that updateConditionListView
     * sets; onArrowClick passes it straight to setSingleLine.
     */
    private var isExpand = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oplog_layout)
        init()
    }

    private fun init() {
        setTitle("操作日志")
        // newCondition starts a fresh shared condition, and the logged-in user is preselected as
        // operator, so the first request sends that user's id under Creators.
        ConditionHelper.get().newCondition().addUser(WarehouseUserModel(JustSP.get().userID, JustSP.get().userName))
        // Default range: the start comes from getNextDay with offset -6 and the end from
        // getNowTime, both in yyyy-MM-dd form; loadData and loadCount reapply these same defaults
        // on a SKU search.
        ConditionHelper.get().condition.CreatedDateStart = DateUtil.getNextDay("yyyy-MM-dd", -6)
        ConditionHelper.get().condition.CreatedDateEnd = DateUtil.getNowTime("yyyy-MM-dd")
        mConditionListView = findViewById<SelectConditionListView>(R.id.select_condition_list_view)
        expandImg = findViewById(R.id.list_more)
        expandImg.setOnClickListener(this)
        mSearchBtn = findViewById(R.id.more_btn)
        mSearchBtn.setOnClickListener(this)
        mEdit = findViewById(R.id.ed_input)
        mRefreshLayout = findViewById(R.id.refresh_layout)
        mRefreshLayout!!.setOnRefreshLoadMoreListener(this)
        mTaskRv = findViewById(R.id.task_list)
        mCleanBtn = findViewById(R.id.clear_btn)
        mCleanBtn.setOnClickListener(this)
        mScanBtn = findViewById(R.id.scan_btn)
        mScanBtn.setOnClickListener(this)
        mOpCntTv = findViewById(R.id.op_count_tv)
        mSkuCntTv = findViewById(R.id.sku_count_tv)
        mTaskRv.layoutManager = LinearLayoutManager(this)
        mTaskRv.addItemDecoration(
                RecycleViewDivider(applicationContext
                ,LinearLayoutManager.VERTICAL
                ,DisplayUtil.dip2px(applicationContext,1.0f)
                ,R.color.transparent))
        // Every editor action is consumed (returns true), but only an enter action searches. An
        // empty field still runs search with an empty string, which resets the condition like any
        // other SKU.
        mEdit.setOnEditorActionListener { v, actionId, event ->
                    if (isKeyEnter(actionId, event)) {
                        val skuId = mEdit.text.toString().trim()
                        search(skuId)
                    }
                    true
                }

        mEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear button hides only when the length is exactly 0; a null Editable gives
                // null, which is not 0, so the button stays visible.
                mCleanBtn.visibility = if (s?.length == 0) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The adapter is attached and the chips drawn from the seeded condition before the first
        // request goes out.
        initAdapter()
        updateConditionListView()
        loadData()
    }

    /**
     * Rebuilds the chip texts from the shared condition. Chips follow a fixed order: SKU, start
     * date, end date, bin, pack, operations joined by commas, then one chip per operator name;
     * empty fields get no chip. Example: Bin A-01 plus ops named In and Out give 仓位:A-01 and
     * 操作:In,Out. It also forces single-line mode back on.
     */
    private fun updateConditionListView() {
        mConditionListView = findViewById<View>(R.id.select_condition_list_view) as SelectConditionListView
        mConditionListView!!.setSingleLine(true)
        expandImg = findViewById<View>(R.id.list_more) as ImageView
        expandImg!!.setOnClickListener(this)
        mConditionListView!!.setExpandView(expandImg)
        val conditionTextList: MutableList<String> = java.util.ArrayList()
        if (StringUtil.isNotEmpty(ConditionHelper.get().condition.skuId)) {
            conditionTextList.add(ConditionHelper.get().condition.skuId)
        }
        if (StringUtil.isNotEmpty(ConditionHelper.get().condition.CreatedDateStart)) {
            conditionTextList.add("开始日期:" + ConditionHelper.get().condition.CreatedDateStart)
        }
        if (StringUtil.isNotEmpty(ConditionHelper.get().condition.CreatedDateEnd)) {
            conditionTextList.add("结束日期:" + ConditionHelper.get().condition.CreatedDateEnd)
        }
        if (StringUtil.isNotEmpty(ConditionHelper.get().condition.Bin)) {
            conditionTextList.add("仓位:" + ConditionHelper.get().condition.Bin)
        }
        if (StringUtil.isNotEmpty(ConditionHelper.get().condition.PackId)) {
            conditionTextList.add("箱号:" + ConditionHelper.get().condition.PackId)
        }
        val ops = ConditionHelper.get().condition.selectedOp
        if (!ops.isEmpty()) {
            val sops=ConditionHelper.get().condition.selectedOp.joinToString (",") { it.name }
            conditionTextList.add("操作:$sops")
        }
        val operators = ConditionHelper.get().condition.selectedUser
        if (!operators.isEmpty()) {
            for (operator in ConditionHelper.get().condition.selectedUser) {
                // Operator names are asserted non-null, so an operator without a name throws here.
                conditionTextList.add(operator.name!!)
            }
        }
        mConditionListView!!.setConditionTextList(conditionTextList)
    }

    private fun initAdapter() {
        mAdapter = object : BaseRecyclerAdapter<LogItem>(this, R.layout.adapter_log_item_layout) {
            // Views are recycled, so every optional row below sets its visibility in both
            // branches; otherwise a hidden or shown state would carry over from an earlier item.
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: LogItem) {
                holder.setText(R.id.time_user_tv, item.created.toString() + "|" + item.creatorName)
                val spannableStringBuilder = SpannableStringBuilder()
                // The full-width colon follows the action only when a SKU follows it. An action
                // without a SKU shows no trailing colon, and an empty action leaves just the SKU.
                val actionText = if (StringUtil.isEmpty(item.action)) "" else item.action + if (StringUtil.isEmpty(item.skuId)) "" else "："
                val prompt = SpannableString(actionText)
                prompt.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_868D9C)), 0, prompt.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStringBuilder.append(prompt).append(StringUtil.getSafeString(item.skuId))
                holder.setText(R.id.operate_tv, spannableStringBuilder)

                val spannableStringBuilderQty = SpannableStringBuilder()
                val promptQty = SpannableString(StringUtil.getSafeString("数量："))
                // Span end 3 is the length of the three-character label 数量：, so only the label
                // turns grey and the quantity keeps the default colour.
                promptQty.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_868D9C)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStringBuilderQty.append(promptQty).append(item.qty.toString())
                holder.setText(R.id.qty_tv, spannableStringBuilderQty)

                if(StringUtil.isNotEmpty(item.bin)) {
                    val spannableStringBuilder0 = SpannableStringBuilder()
                    val promptQty0 = SpannableString(StringUtil.getSafeString("仓位："))
                    // Same three-character span as the quantity label, covering just 仓位：.
                    promptQty0.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_868D9C)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableStringBuilder0.append(promptQty0).append(StringUtil.getSafeString(item.bin))
                    holder.setText(R.id.bin_tv, spannableStringBuilder0)
                    holder.setVisibility(R.id.bin_tv,View.VISIBLE)
                }else {
                    holder.setVisibility(R.id.bin_tv,View.GONE)
                }

                if(StringUtil.isNotEmpty(item.packId)) {
                    val spannableStringBuilder1 = SpannableStringBuilder()
                    val promptQty1 = SpannableString(StringUtil.getSafeString("箱号："))
                    // Same three-character span, covering just 箱号：.
                    promptQty1.setSpan(ForegroundColorSpan(resources.getColor(R.color.color_868D9C)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableStringBuilder1.append(promptQty1).append(StringUtil.getSafeString(item.packId))
                    holder.setText(R.id.pack_tv, spannableStringBuilder1)
                    holder.setVisibility(R.id.pack_tv,View.VISIBLE)
                }else {
                    holder.setVisibility(R.id.pack_tv,View.GONE)
                }

                // id1, id2 and remark are joined with joinToString's default ", " separator and
                // empty ones are skipped. For example, id1 X with remark Y gives "X, Y", and none
                // of the three gives an empty string, which hides the row.
                var tmpList = mutableListOf<String>()
                if(StringUtil.isNotEmpty(item.id1)) {
                    tmpList.add(item.id1)
                }
                if(StringUtil.isNotEmpty(item.id2)) {
                    tmpList.add(item.id2)
                }
                if(StringUtil.isNotEmpty(item.remark)) {
                    tmpList.add(item.remark)
                }
                val remarkStr = tmpList.joinToString()
                holder.setText(R.id.remark_tv, remarkStr)
                holder.setVisibility(R.id.remark_tv,if(StringUtil.isEmpty(remarkStr)) View.GONE else View.VISIBLE)
            }
        }
        mTaskRv.adapter = mAdapter
    }

    /**
     * Restarts at page 0 for a SKU. The chips are redrawn after loadData because loadData rewrites
     * the shared condition for that SKU.
     */
    private fun search(skuId: String) {
        mPageNo = 0
        loadData(skuId)
        updateConditionListView()
    }

    /**
     * Builds the query from the shared condition and posts it. A non-null skuId first replaces the
     * condition: operators are emptied, the condition is cleared, the SKU is added and the default
     * dates are restored.
     */
    private fun loadData(skuId: String? = null) {
        // loadCount runs before the rewrite below, but it performs the same SKU rewrite itself, so
        // both requests carry matching filters.
        if (mPageNo == 0) loadCount(skuId)
        val map = JSONObject()
        map["PageNum"] = mPageNo
        map["PageSize"] = PAGE_SIZE
        map["RequestSource"] = "PDA"
        if (StringUtil.isNotEmpty(CompanyUtil.getOwnerCoId()))
        map["OwnerCoId"] = CompanyUtil.getOwnerCoId()
        if(skuId != null) {
            ConditionHelper.get().condition.selectedUser.clear()
            var skuList = JSONArray()
            skuList.add(skuId)
            map["SkuIds"] = skuList
            ConditionHelper.get().condition.clear()
            ConditionHelper.get().condition.addSku(skuId)
            ConditionHelper.get().condition.CreatedDateStart = DateUtil.getNextDay("yyyy-MM-dd", -6)
            ConditionHelper.get().condition.CreatedDateEnd = DateUtil.getNowTime("yyyy-MM-dd")
        }
        // SkuIds is taken from the shared condition on every call, replacing any value put in
        // earlier in this method.
        map["SkuIds"] = ConditionHelper.get().condition.SkuIds
        var users = JSONArray()
        for (user in ConditionHelper.get().condition.selectedUser) {
            users.add(user.uid)
        }
        map["Creators"] = users
        var ops = JSONArray()
        for (op in ConditionHelper.get().condition.selectedOp) {
            ops.add(op.code)
        }
        map["Types"] = ops
        map["Bin"] = ConditionHelper.get().condition.Bin
        map["PackId"] = ConditionHelper.get().condition.PackId
        map["CreatedDateStart"] = ConditionHelper.get().condition.CreatedDateStart
        map["CreatedDateEnd"] = ConditionHelper.get().condition.CreatedDateEnd
        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/WorkLog/GetWorkLog", map, object : DataListener<LogResult>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<LogResult>) {
                // The same callback serves both pull-to-refresh and load-more, so both indicators
                // are stopped whichever started the request.
                mRefreshLayout!!.finishRefresh()
                mRefreshLayout!!.finishLoadMore()
                if (!response.isSuccess) {
                    // Undoes the increment from onLoadMore, so the next load-more asks for the
                    // same page again instead of skipping it.
                    if (mPageNo > 0) mPageNo--
                    DialogJst.showError(this@OpLogListActivity, response.msg, 2)
                    return
                }
                if (mPageNo == 0) {
                    mData.clear()
                }
                // Load-more stays on only when the page came back full. For example, 20 rows allow
                // another page, while 13 rows or null data end paging.
                mRefreshLayout!!.setEnableLoadMore(response.data != null && response.data.size >= PAGE_SIZE)
                if (response.data != null) mData.addAll(response.data)
                // The whole accumulated list is handed over, not just the new page.
                mAdapter?.clearAndAddList(mData)
                // Empties the input after each successful load, so the next scan or entry starts
                // blank; the watcher then hides the clear button.
                mEdit.setText("")
            }

            override fun onFailure(eventId: Int, response: BaseResponse<LogResult>) {
                mRefreshLayout!!.finishRefresh()
                mRefreshLayout!!.finishLoadMore()
                if (mPageNo > 0) mPageNo--
                DialogJst.showError(this@OpLogListActivity, response.msg, 2)
            }
        })
    }

    /**
     * Sends the same fields as loadData to the totals endpoint. It is only called for page 0, so
     * the counts reflect the whole query, not a single page.
     */
    private fun loadCount(skuId: String? = null) {
        val map = JSONObject()
        map["PageNum"] = mPageNo
        map["PageSize"] = PAGE_SIZE
        map["RequestSource"] = "PDA"
        if (StringUtil.isNotEmpty(CompanyUtil.getOwnerCoId()))
            map["OwnerCoId"] = CompanyUtil.getOwnerCoId()
        if(skuId != null) {
            ConditionHelper.get().condition.selectedUser.clear()
            var skuList = JSONArray()
            skuList.add(skuId)
            map["SkuIds"] = skuList
            ConditionHelper.get().condition.clear()
            ConditionHelper.get().condition.addSku(skuId)
            ConditionHelper.get().condition.CreatedDateStart = DateUtil.getNextDay("yyyy-MM-dd", -6)
            ConditionHelper.get().condition.CreatedDateEnd = DateUtil.getNowTime("yyyy-MM-dd")
        }
        map["SkuIds"] = ConditionHelper.get().condition.SkuIds
        var users = JSONArray()
        for (user in ConditionHelper.get().condition.selectedUser) {
            users.add(user.uid)
        }
        map["Creators"] = users
        var ops = JSONArray()
        for (op in ConditionHelper.get().condition.selectedOp) {
            ops.add(op.code)
        }
        map["Types"] = ops
        map["Bin"] = ConditionHelper.get().condition.Bin
        map["PackId"] = ConditionHelper.get().condition.PackId
        map["CreatedDateStart"] = ConditionHelper.get().condition.CreatedDateStart
        map["CreatedDateEnd"] = ConditionHelper.get().condition.CreatedDateEnd
        JustRequestUtil.postWebapi(this, "/webapi/WmsApi/WorkLog/GetWorkLogTotal", map, object : DataListener<LogCntResult>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<LogCntResult>) {
                // Counts change only on a successful reply with data; an error or a failure leaves
                // the previous numbers on screen.
                if (response.isSuccess ) {
                    if(response.hasData()) {
                        mOpCntTv.text = "操作条数："+response.data.logCnt
                        mSkuCntTv.text = "商品总数："+response.data.allSkuCnt
                    }
                }
            }

            override fun onFailure(eventId: Int, response: BaseResponse<LogCntResult>) {
            }
        })
    }

    /**
     * Rereads the current condition from page 0 with no SKU override, so filters set elsewhere
     * stay as they are.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mPageNo = 0
        loadData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Advanced before the request; the callbacks step it back if the request fails.
        mPageNo++
        loadData()
    }

    override fun onClick(v: View?) {
        if (v == mSearchBtn) {
            // Snapshot taken before the settings screen can edit the shared condition;
            // onActivityResult compares it on return.
            conditionSnap = JSONObject.toJSONString(ConditionHelper.get().condition)
            RouterUtil.startActivityForResult(this, "/wms/LogSetting", 301)
        } else if (v === mCleanBtn) {
            mEdit.setText("")
        } else if (v === mScanBtn) {
            // Request code 6 is matched in onActivityResult to receive the scanned text.
            RouterUtil.gotoZxing(this, 6)
        } else if (v === expandImg) {
            onArrowClick()
        }
    }

    /**
     * Rotates the arrow to match the new state: the first tap turns it to 180 degrees and lets the
     * chip list wrap onto several lines.
     */
    private fun onArrowClick() {
        if (isExpand) {
            Animator.rotate(expandImg, 0f, 180f)
        } else {
            Animator.rotate(expandImg, 180f, 0f)
        }
        isExpand = !isExpand
        mConditionListView!!.setSingleLine(isExpand)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The condition lives outside the activity, so it is released here; otherwise it would
        // still hold this screen's filters afterwards.
        ConditionHelper.get().release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scanned text is asserted non-null, so a result without a text extra throws. A
        // non-empty code is placed in the field and passed to the editor-action listener from
        // init, the same route a typed entry takes.
        if (requestCode == 6 && data != null) {
            var sku = data.getStringExtra("text")
            if (sku!!.length > 0) {
                val skuId = data.getStringExtra("text")
                mEdit.setText(skuId)
                mEdit.onEditorAction(KeyEvent.KEYCODE_ENTER)
            }
        }
        // A cancelled settings screen triggers no reload.
        if (requestCode == 301 && resultCode == RESULT_OK) {
            // Equal JSON before and after means nothing changed, so the list is not reloaded;
            // otherwise the chips are redrawn and the list is refreshed from page 0.
            val currentCondition = JSONObject.toJSONString(ConditionHelper.get().condition)
            if (StringUtil.equals(conditionSnap, currentCondition)) {
                conditionSnap = currentCondition
                return
            }
            updateConditionListView()
            onRefresh(mRefreshLayout)
        }
    }

}
