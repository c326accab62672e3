/*
 * Shows a paged, pull-to-refresh list of instant-delivery orders. Each row can start the pick or
 * delivery flow, dial the receiver, or request a cloud print. loadData builds an OrderListRequest
 * from the tab passed in arguments, or, when opened from search, from the shared O2OSearchHelper
 * model. It then replaces or appends the page in mData and hands the list to the adapter.
 * Force-confirm (getIoId) and waybill lookup (getExpress) cache the io_id and delivery URL per
 * order id, so later navigations to the pick page can reuse them; EventBus events from other
 * screens reset to page 1 and reload.
 */
package com.tortarel.JustErp.app.mobile.page.order.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.talnoto.view.NormalItemDecoration
import com.tortarel.JustErp.app.MobileBaseFragment
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.order.activity.HourupPickActivity
import com.tortarel.JustErp.app.mobile.page.order.model.GetErpressResult
import com.tortarel.JustErp.app.mobile.page.order.model.HourupOrderItem
import com.tortarel.JustErp.app.mobile.page.order.model.HourupOrderResult
import com.tortarel.JustErp.app.mobile.page.order.model.OrderListRequest
import com.tortarel.JustErp.app.mobile.page.order.model.event.HourupListRefreshEvent
import com.tortarel.JustErp.app.mobile.page.order.model.event.OrderChangeEvent
import com.tortarel.JustErp.app.mobile.page.order.model.event.OrderConfirmEvent
import com.tortarel.JustErp.app.mobile.page.order.model.event.OrderListRefreshEvent
import com.tortarel.JustErp.app.mobile.page.order.model.event.OrderListTabChangeEvent
import com.tortarel.JustErp.app.mobile.page.order.util.O2OSearchHelper
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.AllOrderInfoActivity
import com.tortarel.JustErp.common.ui.refreshview.SmartRefreshLayout
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.style.BaseRecyclerAdapter
import com.tortarel.JustErp.lib.style.RecyclerViewHolder
import com.tortarel.JustErp.lib.utils.DisplayUtil
import com.tortarel.JustErp.lib.utils.ImageLoaderManager
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import java.net.URLEncoder
import java.util.HashMap
import java.util.LinkedList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 即时配送订单列表
 */
class HourupOrderListFragment : MobileBaseFragment(), OnRefreshLoadMoreListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // mRootView must be assigned before initView, which finds every view through it.
        mRootView = inflater.inflate(R.layout.fragment_hourup_order_list, container, false)
        // Paired with unregister in onDestroyView, so each created view registers once; the
        // @Subscribe handlers below then receive events on the main thread.
        EventBus.getDefault().register(this)
        initView()
        return mRootView
    }

    /**
     * Incremented by every loadData call and sent as the request's event id; onSuccess ignores any
     * response whose eventId differs, so only the latest list request updates the screen.
     */
    private var requestTraceId = 0
    /**
     * 1-based page index: onRefresh and every event handler reset it to 1, onLoadMore increments
     * it, and page 1 results replace mData instead of appending.
     */
    private var mPageNo = 1
    /**
     * Passed to OrderListRequest.buildTabParam when not in search mode; OrderListTabChangeEvent
     * replaces it.
     */
    private var mTab = ""// 状态标识
    private var mFrom = 0// 0 列表， 1 搜索跳转

    /**
     * key = oid
     * value = ioid
     */
    private val mIoIdMap = HashMap<Long, String>()

    /**
     * key = oid
     * value = uri
     */
    private val mTmsdMap = HashMap<Long, String>()
    /**
     * Backing list holding every loaded page; refreshUI copies it into the adapter.
     */
    private val mData = mutableListOf<HourupOrderItem>()
    private lateinit var mRootView: View
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mOrderRv: RecyclerView
    /**
     * Nullable because initAdapter creates it, so every later use goes through ?.
     */
    private var mAdapter: BaseRecyclerAdapter<HourupOrderItem>? = null

    private fun initView() {
        // With no arguments the tab is empty and mFrom is 0 (list mode); getInt also yields 0 when
        // the key is missing.
        mTab = arguments?.getString("tab") ?: ""
        mFrom = arguments?.getInt("from") ?: 0
        mRefreshLayout = mRootView.findViewById(R.id.refresh_layout)
        // The fragment itself handles pull-down (onRefresh) and pull-up (onLoadMore).
        mRefreshLayout.setOnRefreshLoadMoreListener(this)
        mOrderRv = mRootView.findViewById(R.id.order_list)
        initAdapter()
        // The first page is requested only after the adapter exists, so refreshUI has a target.
        loadData()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initAdapter() {
        mOrderRv.layoutManager = LinearLayoutManager(activity)
        if (activity != null) {
            // Adds 8dp of transparent spacing between rows; skipped when the fragment has no
            // activity.
            mOrderRv.addItemDecoration(
                NormalItemDecoration(
                    ContextCompat.getColor(requireActivity(), R.color.transparent),
                    DisplayUtil.dip2px(activity, 8f)
                )
            )
        }
        mAdapter =
            object : BaseRecyclerAdapter<HourupOrderItem>(
                activity,
                R.layout.adapter_hourup_order_item_layout
            ) {
                @SuppressLint("SetTextI18n")
                override fun bindData(
                    holder: RecyclerViewHolder,
                    position: Int,
                    item: HourupOrderItem
                ) {
                    holder.setText(R.id.order_number, "${item.o_id} | ${item.so_id}")
                    holder.setText(R.id.status_txt, item.status_text)
                    // Shows the remainder of o_id divided by 99999; for example o_id 100000 shows
                    // 1.
                    holder.setText(R.id.erp_serial_number, "erp流水号：" + (item.o_id % 99999))
                    holder.setText(R.id.serial_number, "平台流水号：" + StringUtil.getSafeString(item.serial_number, "-"))
                    // Html.fromHtml renders the font tag so the mapped logistics label appears in
                    // color.
                    holder.setText(R.id.delivery_status,
                        Html.fromHtml("运力状态：<font color='#FF3600'>${getLogisticsStatus(item.logistics_status)}</font>"))
                    // Without plan_delivery_date the value shows "-"; otherwise
                    // transferTimeFormatter formats it.
                    holder.setText(
                        R.id.latest_delivery_time,
                        Html.fromHtml("最晚发货时间：<font color='#FF3600'>${if (StringUtil.isNotEmpty(item.plan_delivery_date)) transferTimeFormatter(item.plan_delivery_date) else "-"}</font>")
                    )
                    holder.setText(
                        R.id.order_time,
                        "下单时间：" + (StringUtil.getSafeString(item.order_date, "-"))
                    )
                    val siteView = holder.getView(R.id.site_logo) as ImageView
                    ImageLoaderManager.loadCircleImage(activity, item.site_small_logo, siteView)
                    holder.setText(R.id.shop_name, item.shop_name)
                    // Receiver name and mobile are joined with a space, each passed through
                    // getSafeString.
                    holder.setText(
                        R.id.user,
                        StringUtil.getSafeString(item.receiver_name).toString() + " " + StringUtil.getSafeString(item.receiver_mobile)
                    )
                    holder.setText(R.id.address, StringUtil.getSafeString(item.full_address))
                    // Pre-orders show an extra icon and a red pre_layout background; other orders
                    // get blue.
                    holder.setVisibility(R.id.pre_order_iv, if (item.is_pre_order) View.VISIBLE else View.GONE)
                    holder.setBackgroundColor(
                        R.id.pre_layout,
                        resources.getColor(if (item.is_pre_order) R.color.red_FEECEC else R.color.blue_EFF5FF)
                    )
                    holder.setText(R.id.total_items, "共 ${item.item_count} 件")
                    holder.setText(
                        R.id.paid_amount,
                        "￥ ${DecimalUtil.getShowBigDecimal(item.paid_amount)} "
                    )
                    // An empty l_id gets the place-delivery label and a non-empty one the
                    // view-delivery label; both paths call getExpress.
                    holder.setText(
                        R.id.place_order,
                        if (StringUtil.isEmpty(item.l_id)) "配送下单" else "查看配送"
                    )
                    // The delivery button is shown only for orders with is_delivery set.
                    holder.setVisibility(R.id.place_order, if (item.is_delivery) View.VISIBLE else View.GONE)
                    holder.setOnClickListener(R.id.place_order, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            getExpress(item)
                        }
                    })
                    // Shown only for WaitConfirm, Delivering and Question; these comparisons are
                    // case-sensitive, unlike the row click below.
                    holder.setVisibility(
                        R.id.go_to_inventory, if (StringUtil.equals(
                                item.status,
                                "WaitConfirm"
                            ) || StringUtil.equals(item.status, "Delivering") || StringUtil.equals(
                                item.status,
                                "Question"
                            )
                        ) View.VISIBLE else View.GONE
                    )
                    holder.setOnClickListener(R.id.go_to_inventory, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            getIoId(item)
                        }
                    })
                    // The row click chooses by status. WaitConfirm or Delivering, in any case,
                    // force-confirms through getIoId. Sent with an io_id goes to getExpress for
                    // delivery orders and straight to the pick page otherwise. Anything else opens
                    // the full order detail.
                    holder.itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (StringUtil.equalsIgnoreCase(
                                    item.status,
                                    "WaitConfirm"
                                ) || StringUtil.equalsIgnoreCase(
                                    item.status,
                                    "Delivering"
                                )
                            ) {
                                getIoId(item)
                            } else if (StringUtil.equalsIgnoreCase(
                                    item.status,
                                    "Sent"
                                ) && StringUtil.isNotEmpty(item.io_id)
                            ) {
                                if (item.is_delivery) {
                                    getExpress(item)
                                } else {
                                    // Builds the pick route by hand. A missing cached delivery URL
                                    // is written into the query as the text "null" by string
                                    // templating, and from selects the pick tab.
                                    RouterUtil.startActivity(
                                        activity,
                                        "/mobile/order/o2o/pick?o_id=${item.o_id}&io_id=${item.io_id}&has_delivery=${item.is_delivery}&delivery_url=${if (mTmsdMap[item.o_id] != null) URLEncoder.encode(
                                            mTmsdMap[item.o_id]
                                        ) else null}&co_id=${item.co_id}&wms_coid=${item.wms_co_id}&owner_coid=${item.owner_co_id}&from=${HourupPickActivity.TAB_PICK}"
                                    )
                                }
                            } else {
                                val intent = Intent(activity, AllOrderInfoActivity::class.java)
                                // The detail screen receives O_ID as an Int, made from the Long's
                                // text through StringUtil.toInt.
                                intent.putExtra("O_ID", StringUtil.toInt(item.o_id.toString()))
                                startActivity(intent)
                            }
                        }
                    })
                    holder.setOnClickListener(R.id.call_btn, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // An empty receiver mobile only shows a toast; otherwise preCallPhone
                            // decides whether the number must be fetched first.
                            if (StringUtil.isEmpty(item.receiver_mobile)) {
                                showToast("暂无手机号")
                            } else {
                                preCallPhone(item.o_id, item.receiver_mobile!!)
                            }
                        }
                    })
                    holder.setOnClickListener(R.id.print_btn, object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            printCloud(item)
                        }
                    })
                }

            }
        mOrderRv.adapter = mAdapter
        // Copies the current mData, which is empty on first creation, into the new adapter.
        mAdapter?.clearAndAddList(mData)
    }

    /**
     * Sends a JSON array holding only this order id to the cloud-print endpoint. An unsuccessful
     * response or a transport failure shows an error dialog with the server message or a fallback
     * text. Success passes a waiting message to playEnd.
     */
    fun printCloud(item: HourupOrderItem) {
        val array = JSONArray()
        array.add(item.o_id)
        JustRequestUtil.postWebapi(
            requireActivity(),
            "/webapi/OrderApi/OrderPrint/CloudPrint",
            array,
            object :
                DataListener<String>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<String>) {
                    if (!response.isSuccess) {
                        DialogJst.showError(
                            requireActivity(),
                            if (StringUtil.isEmpty(response.msg)) "数据异常，请稍后再试" else response.msg,
                            3
                        )
                        return
                    }
                    playEnd("请求成功，请等待打印")
                }

                override fun onFailure(eventId: Int, response: BaseResponse<String>) {
                    DialogJst.showError(
                        requireActivity(),
                        if (StringUtil.isEmpty(response.msg)) "数据异常，请稍后再试" else response.msg,
                        3
                    )
                }
            })
    }

    /**
     * Maps a logistics_status code to the label shown on the row; null or any unlisted code yields
     * "-".
     */
    fun getLogisticsStatus(status: String?): String {
        when (status) {
            "waiting" -> {
                return "待商家接单"
            }
            "rider_waiting" -> return "待骑手接单"
            "calling" -> return "待呼叫骑手"
            "picking" -> return "待商家拣货"
            "rider_pickup" -> return "待骑手取货"
            "rider_delivery" -> return "骑手已取货(配送中)"
            "completed" -> return "已完成"
            "cancelled" -> return "配送取消"
            "question" -> return "配送异常"
            else -> return "-"
        }
    }

    /**
     * 获取面单号
     */
    fun getExpress(item: HourupOrderItem) {
        // The waybill lookup needs the order id plus the company, warehouse and owner company ids.
        val data = JSONObject()
        data.put("oId", item.o_id)
        data.put("coId", item.co_id)
        data.put("wmsCoId", item.wms_co_id)
        data.put("ownerCoId", item.owner_co_id)
        JustRequestUtil.postWebapi(
            activity,
            "/webapi/WaybillApi/WaybillData/GetWaybillCodeByOrder",
            data,
            object :
                DataListener<GetErpressResult>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<GetErpressResult>) {
                    if (response.isSuccess && response.hasData()) {
                        val url = response.data.url
                        // Caches the delivery URL by order id so getIoId and the row click can
                        // pass it to the pick page later.
                        mTmsdMap.put(item.o_id, response.data.url)
                        // io_id prefers the value cached from a confirm over the item's own value,
                        // and from selects the delivery tab.
                        RouterUtil.startActivity(
                            activity,
                            "/mobile/order/o2o/pick?o_id=${item.o_id}&io_id=${mIoIdMap[item.o_id] ?: item.io_id}&has_delivery=${item.is_delivery}&delivery_url=${if (url != null) URLEncoder.encode(
                                url
                            ) else null}" + "&co_id=${item.co_id}&wms_coid=${item.wms_co_id}&owner_coid=${item.owner_co_id}&from=${HourupPickActivity.TAB_DELIVERY}"
                        )
                        // Posts OrderListRefreshEvent for other listeners; this fragment does not
                        // subscribe to it, so it does not reload here.
                        EventBus.getDefault().post(OrderListRefreshEvent())
                        return
                    }
                    // A success response without data falls through to the same error dialog as a
                    // failed one.
                    DialogJst.showError(
                        activity,
                        if (StringUtil.isEmpty(response.msg)) "数据异常，请稍候再试" else response.msg,
                        2
                    )
                }

                override fun onFailure(eventId: Int, response: BaseResponse<GetErpressResult>) {
                    DialogJst.showError(
                        activity,
                        if (StringUtil.isEmpty(response.msg)) "数据异常，请稍候再试" else response.msg,
                        3
                    )
                }

            })
    }

    /**
     * 更新订单状态
     */
    fun getIoId(item: HourupOrderItem) {
        // The order id is sent under the key "data".
        val data = JSONObject()
        data.put("data", item.o_id)
        JustRequestUtil.postWebapi(
            activity,
            "/webapi/OrderApi/OrderConfirm/WmsForceConfirm",
            data,
            object :
                DataListener<String>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<String>) {
                    if (response.isSuccess && response.hasData()) {
                        // The response data is the io_id; caching it lets getExpress reuse it for
                        // this order.
                        mIoIdMap.put(item.o_id, response.data)
                        RouterUtil.startActivity(
                            activity,
                            "/mobile/order/o2o/pick?o_id=${item.o_id}&io_id=${response.data}&has_delivery=${item.is_delivery}&delivery_url=${if (mTmsdMap[item.o_id] != null) URLEncoder.encode(
                                mTmsdMap[item.o_id]
                            ) else null}" + "&co_id=${item.co_id}&wms_coid=${item.wms_co_id}&owner_coid=${item.owner_co_id}&from=${HourupPickActivity.TAB_PICK}"
                        )
                        EventBus.getDefault().post(OrderListRefreshEvent())
                        // 确认订单后刷新当前列表
                        if (mPageNo == 1) {
                            onRefresh(mRefreshLayout)
                        }
                        return
                    }
                    DialogJst.showError(
                        activity,
                        if (StringUtil.isEmpty(response.msg)) "数据异常，请稍候再试" else response.msg,
                        2
                    )
                }

                override fun onFailure(eventId: Int, response: BaseResponse<String>) {
                    DialogJst.showError(
                        activity,
                        if (StringUtil.isEmpty(response.msg)) "数据异常，请稍候再试" else response.msg,
                        3
                    )
                }

            })
    }

    /**
     * Numbers containing '*' are treated as masked. The full number is fetched by order id from
     * the order service and read from the receiver_mobile field of the returned JSON. Unmasked
     * numbers are dialed directly.
     */
    fun preCallPhone(oId: Long, phone: String) {
        if (phone.contains("*")) {
            val args = LinkedList<Any>()
            args.add(oId.toString())
            JustRequestUtil.post(requireActivity(), "/mobile/service/order/order.aspx", "GetReceiverMobile", args, object :
                RequestCallBack<Any?>() {
                override fun onSuccess(data: Any?, message: String?) {
                    try {
                        // Null or empty data shows the server message or a fallback toast instead
                        // of dialing.
                        if (data == null || StringUtil.isEmpty(data.toString())) {
                            showToast(if (StringUtil.isEmpty(message)) "获取手机号失败，请稍后再试" else message)
                            return
                        }
                        val jsonObject = JSON.parseObject(data.toString())
                        val mobile = jsonObject.getString("receiver_mobile")
                        callPhone(mobile)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(error: Int, message: String?) {
                    showToast(if (StringUtil.isEmpty(message)) "获取手机号失败，请稍后再试" else message)
                }
            })
        } else {
            callPhone(phone)
        }
    }

    /**
     * Opens the dialer with the number filled in; ACTION_DIAL does not place the call by itself.
     */
    private fun callPhone(phone: String) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.getInstance().showToast("无效的手机号")
            return
        }
        try {
            var mobile = phone
            // Keeps at most the first 11 characters: a 15-character value is cut to 11, and
            // shorter ones are unchanged.
            if (mobile.length > 11) {
                mobile = mobile.substring(0, 11)
            }
            if (TextUtils.isEmpty(mobile)) {
                ToastUtil.getInstance().showToast("无效的手机号")
                return
            }
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobile"))
            // activity?. makes this do nothing when the fragment is detached.
            activity?.startActivity(intent)
        } catch (e: Throwable) {
            e.printStackTrace()
            ToastUtil.getInstance().showToast("拨号异常，请确认通话功能是否正常")
        }
    }

    /**
     * loadData and refreshUI both lock on the fragment instance.
     */
    @Synchronized
    private fun loadData(needLoading: Boolean? = true) {
        // Incremented before the activity check, so a call made while detached still invalidates
        // any response in flight.
        requestTraceId++
        if (activity == null) {
            return
        }
        val request = OrderListRequest()
        request.pageSize = PAGE_SIZE
        request.pageIndex = mPageNo
        // The order type filter is set only when the O2O hourup switch is on in shared
        // preferences; otherwise it is empty.
        request.orderType = if (JustSP.get().getBoolean(SpConstant.O2O_HOURUP_SWITCH)) "O2O零售" else ""
        // In search mode the request copies dates, ids and status filters from the shared search
        // model instead of using the tab.
        if (mFrom == 1) { // 从 搜索结果进来
            request.dateType =
                O2OSearchHelper.get().getSearchModel().dateType
            request.date_begin =
                O2OSearchHelper.get().getSearchModel().date_begin
            request.date_end =
                O2OSearchHelper.get().getSearchModel().date_end
            request.orderId =
                O2OSearchHelper.get().getSearchModel().orderId
            request.soId =
                O2OSearchHelper.get().getSearchModel().soId
            request.lId =
                O2OSearchHelper.get().getSearchModel().lId
            // A null status list adds no status filter; the same holds for the logistics list
            // below.
            val list = O2OSearchHelper.get().getSearchModel().status
            if (list != null) {
                for (str in list) {
                    request.addOrderStatus(str)
                }
            }
            val logisticsList = O2OSearchHelper.get().searchModel.logistics_status
            if (logisticsList != null) {
                for (str in logisticsList) {
                    request.addLogisticsStatus(str)
                }
            }
        } else {
            request.buildTabParam(mTab)
        }
        var requestContext: Context? = activity
        // needLoading true keeps the activity as the request context; false or null use the
        // application context.
        if (needLoading?.not() != false) {
            requestContext = requireActivity().applicationContext
        }
        JustRequestUtil.postWebapi(requestContext, requestTraceId, "/webapi/OrderApi/OrderSearch/SearchOrders", BaseReqBean(request), object :
            DataListener<HourupOrderResult>() {
            override fun onSuccess(
                eventId: Int,
                response: BaseResponse<HourupOrderResult>
            ) {
                // Responses from an earlier loadData call are dropped before they touch the
                // refresh layout.
                if (requestTraceId != eventId) {
                    return
                }
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
                // A success response without data is reported like a failure and leaves mData
                // unchanged.
                if (!response.isSuccess || !response.hasData()) {
                    DialogJst.showError(
                        activity,
                        if (StringUtil.isEmpty(response.msg)) "数据异常，请稍候再试" else response.msg,
                        2
                    )
                    return
                }
                // Page 1 replaces the list; later pages append to it.
                if (mPageNo == 1) {
                    mData.clear()
                }
                // Load-more is disabled only when the server reports no next page and the page is
                // short. For example, 10 rows with hasNext false disables it, while 25 rows with
                // hasNext false keeps it enabled.
                if (response.data.hasNext == false && response.data.datas.size < PAGE_SIZE) {
                    mRefreshLayout.setEnableLoadMore(false)
                } else {
                    mRefreshLayout.setEnableLoadMore(true)
                }
                response.data.datas?.let {
                    mData.addAll(it)
                }
                refreshUI()
            }

            // Failures are not checked against requestTraceId; both finish calls and the dialog
            // always run.
            override fun onFailure(eventId: Int, response: BaseResponse<HourupOrderResult>) {
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
                DialogJst.showError(
                    activity,
                    if (StringUtil.isEmpty(response.msg)) "数据异常，请稍候再试" else response.msg,
                    3
                )
            }
        })
    }

    @Synchronized
    private fun refreshUI() {
        // Replaces the adapter contents with mData and redraws every row.
        mAdapter?.clearAndAddList(mData)
        mAdapter?.notifyDataSetChanged()
    }

    // 订单变化后刷新列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeOrderEvent(event: OrderChangeEvent?) {
        // Any OrderChangeEvent reloads from page 1.
        event?.let {
            mPageNo = 1
            loadData()
        }
    }

    // 记录确认订单之后返回的io_id
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeOrderEvent(event: OrderConfirmEvent?) {
        event?.let {
            try {
                // Records an io_id confirmed on another screen so getExpress can use it; a failed
                // oid conversion is only logged.
                mIoIdMap.put(StringUtil.toLong(it.oid), it.ioid)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    // 来源一致时刷新列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handeSearchEvent(event: HourupListRefreshEvent?) {
        event?.let {
            // Only a fragment whose from value matches the event's (list or search) reloads.
            if (it.from == mFrom) {
                mPageNo = 1
                loadData()
            }
        }
    }

    // 状态切换
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handStatusEvent(event: OrderListTabChangeEvent?) {
        event?.let {
            // Adopts the new tab, scrolls to the top and reloads page 1 for that tab.
            mTab = it.tab
            mOrderRv.scrollToPosition(0)
            mPageNo = 1
            loadData()
        }
    }

    /**
     * A pull-down refresh reloads page 1 and also posts OrderListRefreshEvent for other listeners.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mPageNo = 1
        loadData()
        EventBus.getDefault().post(OrderListRefreshEvent())
    }

    /**
     * Requests the next page; onSuccess appends the results because mPageNo is no longer 1.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mPageNo++
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the register in onCreateView, so a destroyed view no longer receives events.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * O2OList and SEARCH are the two from values: 0 for the list and 1 for search.
         */
        const val O2OList = 0
        /**
         * Rows per request; also the threshold that decides whether load-more stays enabled.
         */
        const val PAGE_SIZE = 25
        const val SEARCH = 1

        /**
         * from 默认 0， 0 列表， 1 搜索跳转
         */
        fun newInstance(status: String, from: Int? = 0): HourupOrderListFragment {
            val args = Bundle()
            args.putString("tab", status)
            // from must be non-null; a null value throws at the !! operator.
            args.putInt("from", from!!)
            val fragment = HourupOrderListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
