/*
 * Shows the SKU lines of one pay bill, loaded from the LoadPayDetail web API into mData and
 * flattened by convertData into typed rows for PaySkuAdapter. Adapter callbacks hand back an
 * edited item, which is written into mData at its position before the list is rebuilt and
 * re-rendered. Reverting picked sns, changing a cost price and changing the pay amount each post
 * to the server, then reload the list and post a ChangePriceEvent. The stallId, supplierCoId,
 * payId and payStatus fields are read in init and every request, so their values at onCreate
 * decide the title, the amount button and what is loaded.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.nahuo.model.ChangePriceRequest
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PayDetailRequest
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PayDetailResp
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PaySkuItem
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupPreviewNode
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupResult
import com.tortarel.JustErp.app.mobile.page.nahuo.model.PickupSnEntity
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.ChangePriceEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PayItemWrapper
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.adapter.PaySkuAdapter
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.ChangePayamountDialog
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import java.math.BigDecimal

import org.greenrobot.eventbus.EventBus

class PayDetailActivity : PickupBaseActivity(), OnRefreshLoadMoreListener, View.OnClickListener {
    private lateinit var mRefreshLayout: RefreshLayout
    private lateinit var mPayRv: RecyclerView
    private var mAdapter: PaySkuAdapter? = null
    private lateinit var mPrintBtn: View
    private lateinit var mChangeAmountBtn: View
    /**
     * Sent as the page size on every load.
     */
    val PAGE_SIZE = 20

    /**
     * Page requested by loadData: page 1 clears mData before the response is appended, later pages
     * append to it.
     */
    private var mPageNo = 1

    /**
     * Plain JVM fields so they can be assigned directly from intent extras; each stays empty when
     * no extra is given.
     */
    @JvmField
    var stallId = ""

    @JvmField
    var supplierCoId = ""

    @JvmField
    var payId = ""

    @JvmField
    var payStatus = ""

    /**
     * Unflattened items; adapter callbacks address them by index, so positions must match this
     * list's order.
     */
    private var mData: MutableList<PaySkuItem> = mutableListOf()

    /**
     * skuIds of expanded items, reapplied after every load so expansion survives a reload that
     * replaces the item objects.
     */
    private var mOpenSkuIds: HashSet<String> = hashSetOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_detail_layout)
        bindPrintSearvice()
        init()
    }

    private fun init() {
        // The title embeds payId, so payId must already be set when init runs.
        initTitleLayout("账单明细[${payId}]")
        mRefreshLayout = findViewById(R.id.refresh_layout)
        mRefreshLayout.setOnRefreshLoadMoreListener(this)
        // Load-more is switched off, so only pull-to-refresh drives the layout and mPageNo stays
        // at 1 unless onLoadMore is called.
        mRefreshLayout.setEnableLoadMore(false)
        mPayRv = findViewById(R.id.pay_list)
        mPrintBtn = findViewById<View>(R.id.print_btn).also {
            it.setOnClickListener(this)
        }
        mChangeAmountBtn = findViewById<View>(R.id.change_amount_btn).also {
            it.setOnClickListener(this)
            // The change-amount button is shown only while payStatus equals "Creating", ignoring
            // case.
            it.visibility = if (StringUtil.equalsIgnoreCase(payStatus, "Creating")) View.VISIBLE else View.GONE
        }
        mPayRv.layoutManager = LinearLayoutManager(this)
        mAdapter = PaySkuAdapter(this, payStatus, object : PaySkuAdapter.OnItemOperatorListener {
            override fun onExpand(position: Int, item: PaySkuItem) {
                this@PayDetailActivity.onExpand(position, item)
            }

            override fun onParentItemSelectedChange(position: Int, item: PaySkuItem) {
                this@PayDetailActivity.onParentItemSelectedChange(position, item)
            }

            override fun onSubItemSelectedChange(
                position: Int,
                item: PaySkuItem,
                index: Int,
                subItem: PickupSnEntity
            ) {
                this@PayDetailActivity.onSubItemSelectedChange(position, item, index, subItem)
            }

            override fun showToast(msg: String) {
                this@PayDetailActivity.showToast(msg)
            }

            // Reverting asks for confirmation first; cancelling sends nothing.
            override fun revertSn(skuId: String, skuSnList: List<String>) {
                DialogJst.sendConfrimMessage(
                    this@PayDetailActivity,
                    "是否撤销拿货？",
                    "撤销后请归还商品",
                    object : DialogJst.OnActionListener {
                        override fun onConfirm() {
                            this@PayDetailActivity.revertSn(skuId, skuSnList)
                        }

                        override fun onCancel() {

                        }
                    }
                )
            }

            // Only skuId and price are forwarded; the sn list is not sent with a price change.
            override fun changePrice(skuId: String, price: String, skuSnList: List<String>) {
                this@PayDetailActivity.changePrice(skuId, price)
            }
        })
        mPayRv.adapter = mAdapter

        // The first load shows the loading indicator because needLoading defaults to true.
        loadData()
    }

    override fun pageName(): String {
        return "去拿货支付单明细"
    }

    /**
     * Posts ReversePick with payId, skuId and the chosen sns; on success it reloads the list,
     * calls playEnd with a message and posts ChangePriceEvent for EventBus subscribers.
     */
    protected fun revertSn(skuId: String, sourceList: List<String>) {
        val request = PayDetailRequest()
        request.payId = this.payId
        request.skuSnList = sourceList
        request.skuId = skuId

        JustRequestUtil.postWebapi(
            this,
            "/webapi/WmsApi/PDAP2DSkuSn/ReversePick",
            BaseReqBean(request),
            object : DataListener<PickupResult>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<PickupResult>) {

                    // Success needs all three: a successful response, a data body, and
                    // data.success; otherwise the server message, or a fallback text when it is
                    // empty, is shown.
                    if (!response.isSuccess || !response.hasData() || !response.data.success) {
                        DialogJst.showError(
                            this@PayDetailActivity,
                            if (StringUtil.isEmpty(response.msg)) "操作失败，请稍候再试" else response.msg,
                            2
                        )
                        return
                    }

                    loadData()
                    playEnd("撤销成功")
                    EventBus.getDefault().post(ChangePriceEvent())
                }

                override fun onFailure(eventId: Int, response: BaseResponse<PickupResult>) {

                    DialogJst.showError(
                        this@PayDetailActivity,
                        if (StringUtil.isEmpty(response.msg)) "操作失败，请稍候再试" else response.msg,
                        2
                    )
                }
            })
    }

    /**
     * Posts ChangePayDetailCostPrice with the new cost price for one skuId of this bill, then
     * reloads and posts ChangePriceEvent on success.
     */
    protected fun changePrice(skuId: String, price: String) {
        val request = ChangePriceRequest()
        request.payId = payId
        request.costPrice = price
        request.skuId = skuId

        JustRequestUtil.postWebapi(
            this,
            "/webapi/WmsApi/PDAP2DSkuSn/ChangePayDetailCostPrice",
            BaseReqBean(request),
            object : DataListener<PickupResult>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<PickupResult>
                ) {
                    if (!response.isSuccess || !response.hasData() || !response.data.success) {
                        DialogJst.showError(
                            this@PayDetailActivity,
                            if (StringUtil.isEmpty(response.msg)) "操作失败，请稍候再试" else response.msg,
                            2
                        )
                        return
                    }

                    if (response.data.success) {
                        ToastUtil.getInstance().showToastLong("改价成功")
                        playEnd()
                    }

                    loadData()
                    EventBus.getDefault().post(ChangePriceEvent())
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<PickupResult>
                ) {
                    DialogJst.showError(
                        this@PayDetailActivity,
                        if (StringUtil.isEmpty(response.msg)) "操作失败，请稍候再试" else response.msg,
                        2
                    )

                }
            })
    }

    /**
     * Updates cost prices locally without a request: every sn of each item whose skuId matches
     * gets the parsed price, then the list is rebuilt.
     */
    private fun onChagePriceComplete(skuId: String, price: String) {
        mData.forEach {
            if (StringUtil.equals(skuId, it.skuId)) {
                it.skuSnList?.forEach {
                    it.costPrice = DecimalUtil.toBigDecimal(price)
                }
            }
        }
        mAdapter?.refreshData(convertData(mData))
    }

    /**
     * Stores the toggled item, re-renders, and records or forgets its skuId in mOpenSkuIds so the
     * state is kept across reloads.
     */
    private fun onExpand(position: Int, item: PaySkuItem) {
        mData[position] = item
        mAdapter?.refreshData(convertData(mData))
        if (item.expand) {
            mOpenSkuIds.add(item.skuId)
        } else {
            mOpenSkuIds.remove(item.skuId)
        }
    }

    private fun onParentItemSelectedChange(position: Int, item: PaySkuItem) {
        mData[position] = item
        mAdapter?.refreshData(convertData(mData))
    }

    private fun onSubItemSelectedChange(
        position: Int,
        item: PaySkuItem,
        index: Int,
        subItem: PickupSnEntity
    ) {
        // Replaces the sn at index, then derives the parent's selection: selected only if no sn is
        // unselected. With three sns and one unselected, haveNotSelected is true and item.selected
        // becomes false; a null or empty list gives selected true.
        item.skuSnList?.set(index, subItem)
        var haveNotSelected = item.skuSnList?.any {
            !it.selected
        } ?: false
        item.selected = !haveNotSelected
        mData[position] = item
        mAdapter?.refreshData(convertData(mData))

    }

    // Flattens each item into a row of type 1, one row of type 2 per sn when expanded, and a closing row of type 3
    private fun convertData(data: MutableList<PaySkuItem>?): MutableList<PayItemWrapper> {
        // Null or empty input yields a new empty list.
        if (data.isNullOrEmpty()) {
            return mutableListOf()
        }
        // Example: two items, the first expanded with two sns, the second collapsed, give six
        // rows: type 1, 2, 2, 3 for item 0 and type 1, 3 for item 1.
        var result = mutableListOf<PayItemWrapper>()
        data?.forEachIndexed { index, parent ->
            var pi = PayItemWrapper(1, parent)
            // parentIdx records the mData index each row came from; sub rows also carry snIdx, the
            // index within skuSnList.
            pi.parentIdx = index
            result.add(pi)
            if (parent.expand) {
                parent?.skuSnList?.forEachIndexed { subIndex, sub ->
                    var ci = PayItemWrapper(2, parent)
                    ci.parentIdx = index
                    ci.snIdx = subIndex
                    result.add(ci)

                }
            }
            var end = PayItemWrapper(3, parent)
            end.parentIdx = index
            result.add(end)
        }

        return result

    }

    /**
     * Pull-to-refresh restarts at page 1 and loads with needLoading false.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mPageNo = 1
        loadData(false)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mPageNo++
        loadData()
    }

    /**
     * Requests one page of the bill's items for the current mPageNo and, on success, rebuilds
     * mData and the adapter rows.
     */
    private fun loadData(needLoading: Boolean? = true) {
        val request = PayDetailRequest(stallId, supplierCoId, payId)

        val pageBean = BaseReqBean.PageBean()
        pageBean.currentPage = mPageNo
        pageBean.pageSize = PAGE_SIZE

        val reqBean = BaseReqBean(request, pageBean)

        // needLoading chooses the context passed to postWebapi: the activity when true, the
        // application context otherwise.
        JustRequestUtil.postWebapi(if (needLoading == true) this else applicationContext
            , "/webapi/WmsApi/PDAP2DSkuSn/LoadPayDetail", reqBean, object : DataListener<PayDetailResp>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<PayDetailResp>?) {
                    // Both indicators are finished on success and failure, whichever of them is
                    // running.
                    mRefreshLayout.finishRefresh()
                    mRefreshLayout.finishLoadMore()

                    // On a null or unsuccessful response mData is left unchanged.
                    if (response == null || !response.isSuccess) {
                        DialogJst.showError(this@PayDetailActivity, response?.msg, 2)
                        return
                    }

                    if (mPageNo == 1) {
                        mData.clear()
                    }

                    mData.addAll(response.data)

                    // Fresh items come from the server, so expansion is restored by skuId from
                    // mOpenSkuIds.
                    mData.forEach {
                        it.expand = mOpenSkuIds.contains(it.skuId)
                    }

                    mAdapter?.refreshData(convertData(mData))
                }

                override fun onFailure(eventId: Int, response: BaseResponse<PayDetailResp>?) {
                    mRefreshLayout.finishRefresh()
                    mRefreshLayout.finishLoadMore()

                    DialogJst.showError(this@PayDetailActivity, response?.msg, 2)
                }

            }
        )

    }

    /**
     * Printing gathers the selected sns across all items and refuses with a toast when none are
     * selected.
     */
    override fun onClick(v: View?) {
        if (v == mPrintBtn) {
            val allPreviewNode = getAllSelectedSns()

            if (allPreviewNode.getSnList().isEmpty()) {
                showToast("请选择标签")
                return
            }

            val allSnList = allPreviewNode.getSnList()
            printSn(allSnList)

        } else if (v == mChangeAmountBtn) {
            // The dialog opens with the current total from getPayAmount as both of its amount
            // arguments and an empty remark.
            ChangePayamountDialog(this, getPayAmount(), getPayAmount(), "",
                object : ChangePayamountDialog.OnActionListener {
                    override fun onConfirm(amount: BigDecimal?, remark: String?) {
                        this@PayDetailActivity.changePayAmount(amount, remark)
                    }
                }
            ).show()
        }
    }

    /**
     * Sends payId, amount and remark as a plain JSONObject body, not wrapped in BaseReqBean as the
     * other requests are.
     */
    private fun changePayAmount(amount: BigDecimal?, remark: String?) {
        val request = JSONObject()

        request.put("payId", payId)
        request.put("amount", amount)
        request.put("remark", remark)

        JustRequestUtil.postWebapi(
            this,
            "/webapi/WmsApi/PDAP2DSkuSn/ChangePayAmount",
            request,
            object : DataListener<PickupResult>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<PickupResult>?
                ) {

                    // Same three-part success check as the other updates, plus a null check; the
                    // raw server message is shown on failure.
                    if (response == null || !response.isSuccess() || !response.hasData() || !response.data.success) {
                        DialogJst.showError(
                            this@PayDetailActivity,
                            response?.msg,
                            2
                        )
                        return
                    }

                    loadData()
                    EventBus.getDefault().post(ChangePriceEvent())
                    playEnd("改价成功")
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<PickupResult>?
                ) {
                    // Stops any refresh or load-more indicator before showing the error.
                    mRefreshLayout.finishRefresh()
                    mRefreshLayout.finishLoadMore()
                    DialogJst.showError(
                        this@PayDetailActivity,
                        response?.msg,
                        2
                    )

                }
            })
    }

    /**
     * Sums item amounts with DecimalUtil.add from zero, so an empty list gives 0; for amounts 10.5
     * and 4 it returns 14.5.
     */
    private fun getPayAmount(): BigDecimal {
        var amount = BigDecimal.ZERO
        mData.forEach {
            amount = DecimalUtil.add(amount, it.amount)
        }
        return amount
    }

    /**
     * Selection is read per sn, not from the parent's selected flag; sns are collected in mData
     * order and items with a null sn list are skipped.
     */
    protected fun getAllSelectedSns(): PickupPreviewNode {
        var allSnList = mutableListOf<PickupSnEntity>()
        mData.forEach {
            var selectedList = it.skuSnList?.filter { it.selected }
            if (selectedList != null) {
                allSnList.addAll(selectedList)
            }
        }

        var node = PickupPreviewNode()
        node.snEntities.addAll(allSnList)

        return node
    }
}
