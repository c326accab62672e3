/*
 * Shows a paged list of payment records for one stall and supplier, loaded from the LoadPayHistory
 * web API with pull-to-refresh and load-more. onCreate registers on EventBus and builds the list,
 * whose adapter is fed from mData, the rows of every page loaded so far. mPageNo is the shared
 * cursor: refresh resets it to 1, load-more advances it, and a failed request rolls it back.
 * Tapping a Creating record's status asks for confirmation, calls MarkPaySuccess and then reloads
 * from page 1. Pickup and price-change events also reload.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui

import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PayRecordItem
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PayRecordListResp
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PayRecordRequest
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.ChangePriceEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PickupEvent
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.utils.DisplayUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import com.luck.picture.lib.decoration.RecycleViewDivider
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import net.jaltador.small.Small
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PayHistoryActivity : MobileBaseActivity(), OnRefreshLoadMoreListener {
    private lateinit var mRefreshLayout: RefreshLayout
    private lateinit var mPayRv: RecyclerView
    /**
     * Sent as the page size, and also the threshold for keeping load-more enabled.
     */
    val PAGE_SIZE = 20
    private var mAdapter: BaseRecyclerAdapter<PayRecordItem>? = null
    /**
     * Page number of the latest request, starting at 1.
     */
    private var mPageNo: Int = 1
    /**
     * stallId and supplierCoId are read from intent extras by the Autowired injector and scope
     * every request and the detail route.
     */
    @JvmField
    var stallId:String=""
    @JvmField
    var supplierCoId:String=""
    @JvmField
    var from:String=""
    /**
     * Accumulates rows across pages until a page-1 response clears it, and is handed whole to the
     * adapter after each load.
     */
    private val mData = mutableListOf<PayRecordItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_history_layout)
        // Registration lets the @Subscribe handlers below receive events, and onDestroy undoes it.
        EventBus.getDefault().register(this)
        init()
    }

    private fun init() {
        this.initTitleLayout("今日账单")
        mRefreshLayout = findViewById(R.id.refresh_layout)
        mRefreshLayout.setOnRefreshLoadMoreListener(this)
        mPayRv = findViewById(R.id.pay_list)
        mPayRv.layoutManager = LinearLayoutManager(this)
        mPayRv.addItemDecoration(
            RecycleViewDivider(
                this,
                LinearLayoutManager.VERTICAL,
                DisplayUtil.dip2px(this, 10f),
                R.color.transparent
            )
        )
        mAdapter = object :
            BaseRecyclerAdapter<PayRecordItem>(this, R.layout.adapter_pay_history_item_layout) {
            override fun bindData(holder: RecyclerViewHolder, position: Int, item: PayRecordItem) {
                holder.setText(R.id.payid_tv, "流水号：${item.payId}")
                holder.setText(
                    R.id.suppliername_tv,
                    "供应商：${if (StringUtil.isEmpty(item.supplierName)) "-" else item.supplierName}"
                )
                holder.setText(R.id.pay_qty, "数量：${item.skuQty}")
                holder.setText(R.id.remark, item.remark)
                holder.setText(R.id.created, item.created)
                holder.setText(R.id.pay_amount, "金额：${DecimalUtil.getShowBigDecimal(item.amount)}")
                // Only Creating records get underlined italic status text, and only they respond
                // to the status tap below.
                if (StringUtil.equalsIgnoreCase("Creating",item.status)){
                    holder.setText(R.id.pay_status,Html.fromHtml("<u><i>${item.statusText}</i></u>"))
                }else{
                    holder.setText(R.id.pay_status,item.statusText)
                }

                // Success shows green, and every other status shows orange.
                holder.setTextColor(
                    R.id.pay_status,
                    if (StringUtil.equalsIgnoreCase(item.status,"Success")) resources.getColor(R.color.green_text) else if (StringUtil.equalsIgnoreCase(item.status,"Success")) resources.getColor(
                        R.color.red_text
                    ) else resources.getColor(R.color.orange_text)
                )
                holder.setOnClickListener(R.id.pay_status,object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Non-Creating statuses ignore the tap, and cancelling the dialog does
                        // nothing.
                        if (StringUtil.equalsIgnoreCase(item.status,"Creating")){
                            DialogJst.sendConfrimMessage(this@PayHistoryActivity,"流水号:"+item.payId+"，是否标记【线下已打款】",object :DialogJst.OnActionListener{
                                override fun onConfirm() {
                                    markPayOffLine(item.payId)
                                }
                                override fun onCancel() {
                                }
                            })
                        }
                    }
                })
                holder.itemView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // The detail route receives stall, supplier, pay id and status as query
                        // parameters built by string concatenation.
                        RouterUtil.startActivity(this@PayHistoryActivity,"/mobile/jht/pickup/payDetail?stallId=${stallId}&supplierCoId=" + "${supplierCoId}&payId=${item.payId}&payStatus=${item.status}")

                    }
                })
            }
        }
        mPayRv.adapter = mAdapter
        // The initial load requests page 1 with needLoading true, so the activity itself is passed
        // as the request context.
        loadData()
    }

    /**
     * Posts stallId, supplierCoId and payId to MarkPaySuccess. A successful response with data
     * true reloads from page 1, and data false does nothing. A failed response or a response
     * without data shows response.msg.
     */
    internal fun markPayOffLine(payId: String) {
        val bean = JSONObject()

        bean.put("stallId", stallId)
        bean.put("supplierCoId", supplierCoId)
        bean.put("payId", payId)
        JustRequestUtil.postWebapi(
            Small.getContext(),
            "/webapi/WmsApi/PDAP2DSkuSn/MarkPaySuccess",
            bean,
            object : DataListener<Boolean>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<Boolean>) {
                    if (response.isSuccess && response.hasData()) {
                        if (response.data == true) {
                            onRefresh(mRefreshLayout)
                        }
                    } else {
                        DialogJst.showError(this@PayHistoryActivity, response.msg, 2)
                    }
                }

                override fun onFailure(eventId: Int, response: BaseResponse<Boolean>) {
                    DialogJst.showError(this@PayHistoryActivity, response.msg, 2)
                }

            })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Passes needLoading false, so the request gets applicationContext instead of the
        // activity. Its page-1 response replaces the old rows.
        mPageNo = 1
        loadData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is advanced before the request, and loadData moves it back if the request
        // fails.
        mPageNo++
        loadData()
    }

    /**
     * Wraps the stall and supplier in a PayRecordRequest together with the current page and
     * PAGE_SIZE. The activity is passed as context only when needLoading is true.
     */
    private fun loadData(needLoading: Boolean? = true) {
        val request = PayRecordRequest(stallId, supplierCoId)
        val page = BaseReqBean.PageBean()
        page.currentPage = mPageNo
        page.pageSize = PAGE_SIZE
        val bean = BaseReqBean(request, page)
        JustRequestUtil.postWebapi(
            if (needLoading == true) this@PayHistoryActivity else applicationContext,
            "/webapi/WmsApi/PDAP2DSkuSn/LoadPayHistory",
            bean,
            object : DataListener<PayRecordListResp>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<PayRecordListResp>?
                ) {
                    // Both indicators are stopped whichever gesture started the request.
                    mRefreshLayout.finishRefresh()
                    mRefreshLayout.finishLoadMore()
                    if (response?.isSuccess == true) {
                        // A page-1 response replaces the rows, and later pages append. For
                        // example, pages 1 and 2 with 20 rows each leave 40 rows in mData.
                        if (mPageNo == 1) {
                            mData.clear()
                        }
                        mData.addAll(response.data)
                        mAdapter?.clearAndAddList(mData)
                        // Load-more stays enabled only while a full page arrives: 20 rows keep it
                        // on, and 7 rows turn it off.
                        mRefreshLayout.setEnableLoadMore(response.data.size >= PAGE_SIZE)
                    } else {
                        // Undoes onLoadMore's increment so the next attempt asks for the same
                        // page, and page 1 is never lowered.
                        if (mPageNo > 1) mPageNo--
                        DialogJst.showError(this@PayHistoryActivity, response?.msg, 2)
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<PayRecordListResp>?
                ) {
                    mRefreshLayout.finishRefresh()
                    mRefreshLayout.finishLoadMore()
                    // The same rollback and error dialog apply when the request fails outright.
                    if (mPageNo > 1) mPageNo--
                    DialogJst.showError(this@PayHistoryActivity, response?.msg, 2)
                }
            })
    }

    /**
     * A non-null pickup event reloads the list from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeMenuEvent(event: PickupEvent?) {
        if (event != null) {
            onRefresh(mRefreshLayout)
        }
    }


    /**
     * A non-null price-change event reloads the list from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handePrintEvent(event: ChangePriceEvent?) {
        if (event != null) {
            onRefresh(mRefreshLayout)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops EventBus delivery to this destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
