package com.tortarel.JustErp.app.mobile.page.order.fragment

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.order.CancelReasonWindow
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.HandworkPlaceOrderActivity
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoChildBean
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderSkuInfo
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderActionBean
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.PayAmountModifyEvent
import com.tortarel.JustErp.app.mobile.page.ordercenter.presenters.PermissionPresent
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.OrderInfoSelectCancleReasonView3
import com.tortarel.JustErp.app.mobile.view.datepicker.ScreenUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import org.greenrobot.eventbus.EventBus
import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedList

class OrderDetailFragment : HourupBaseFragment(), View.OnClickListener,
    CancelReasonWindow.OnCancelReasonSelectedListener {
    /**
     * This Int id is separate from the String o_Id below. startUpdate and initSearchCondition send
     * this one; handleLoadData only fills o_Id.
     */
    private var o_id  // 订单id
            = 0
    private var cancelReasonWindow: CancelReasonWindow? = null
    private lateinit var mReceiver_name_en: EditText
    private lateinit var mReceiver_address: EditText
    private lateinit var anormaleText: TextView
    private lateinit var anormaleInfoText: TextView
    private var province: String? = null
    private var city: String? = null
    private var district: String? = null
    private var o_Id = ""
    private var type = ""
    private var remark = ""
    private var mOrderInfo = AllOrderInfoChildBean()
    private var mItemList: MutableList<AllOrderSkuInfo> = ArrayList()
    private var cancelOrderArgs: MutableList<Any> = LinkedList()
    private var mSelectException: OrderInfoSelectCancleReasonView3? = null
    private lateinit var mRootView: View
    private var orderDeailPresent: PermissionPresent<Activity>? = null
    private var orderInfoJson: JSONObject? = null
    private var mActionBean: OrderActionBean? = null

    /**
     * Copies the order-detail JSON into mOrderInfo and the abnormal rows. orderDeailPresent and
     * the bound views must be set first. It ends by posting PayAmountModifyEvent so listeners get
     * the new pay_amount.
     */
    private fun handleLoadData(parseObject: JSONObject) {
        province = parseObject.getString("receiver_state")
        city = parseObject.getString("receiver_city")
        district = parseObject.getString("receiver_district")
        mOrderInfo.o_id = parseObject.getString("o_id")
        o_Id = mOrderInfo.o_id
        mOrderInfo.status = parseObject.getString("status")
        mOrderInfo.status_text = parseObject.getString("status_text")
        mOrderInfo.so_id = parseObject.getString("so_id")
        mOrderInfo.order_date = parseObject.getString("order_date")
        mOrderInfo.shop_name = parseObject.getString("shop_name")
        mOrderInfo.shop_buyer_id = parseObject.getString("shop_buyer_id")
        mOrderInfo.outer_pay_id = parseObject.getString("outer_pay_id")
        mOrderInfo.pay_amount = StringUtil.str2Double(parseObject.getString("pay_amount"))
        mOrderInfo.remark = parseObject.getString("remark")
        mOrderInfo.lc_id = StringUtil.getString(parseObject,"lc_id")
        mOrderInfo.logistics_company = parseObject.getString("logistics_company")
        mOrderInfo.l_id = parseObject.getString("l_id")
        mOrderInfo.receiver_name = parseObject.getString("receiver_name")
        mOrderInfo.receiver_mobile = parseObject.getString("receiver_mobile")
        mOrderInfo.receiver_phone = parseObject.getString("receiver_phone")
        orderDeailPresent!!.parseDistributor(parseObject, mOrderInfo)
        val state = parseObject.getString("receiver_state")
        val city2 = parseObject.getString("receiver_city")
        val district2 = parseObject.getString("receiver_district")
        // Each non-empty part is followed by two spaces, so "浙江", "杭州" and an empty district give
        // "浙江  杭州  ", trailing spaces included.
        val receiver_city = StringBuilder()
        if (StringUtil.isEmpty(state)) {
            receiver_city.append("")
        } else {
            receiver_city.append("$state  ")
        }
        if (StringUtil.isEmpty(city2)) {
            receiver_city.append("")
        } else {
            receiver_city.append("$city2  ")
        }
        if (StringUtil.isEmpty(district2)) {
            receiver_city.append("")
        } else {
            receiver_city.append(district2 + "  ")
        }

        mOrderInfo.receiver_city = receiver_city.toString()

        mOrderInfo.receiver_address = parseObject.getString("receiver_address")
        mOrderInfo.receiver_zip = parseObject.getString("receiver_zip")
        mOrderInfo.buyer_message = parseObject.getString("buyer_message")
        mOrderInfo.buyer_id = parseObject.getString("buyer_id")
        mOrderInfo.pay_date = parseObject.getString("pay_date")
        mOrderInfo.amount = StringUtil.str2Double(parseObject.getString("amount"))
        mOrderInfo.freight = StringUtil.str2Double(parseObject.getString("freight"))
        mOrderInfo.paid_amount = StringUtil.str2Double(parseObject.getString("paid_amount"))
        mOrderInfo.free_amount = StringUtil.str2Double(parseObject.getString("free_amount"))
        mOrderInfo.currency = parseObject.getString("currency")
        mOrderInfo.node = StringUtil.getString(parseObject,"node")
        mOrderInfo.wms_co_name = StringUtil.getString(parseObject,"wms_co_name")
        // A bad image_info is only logged, so the rest of the detail still loads; image_info then
        // keeps its previous value.
        try {
            val imageInfo = StringUtil.getString(parseObject,"image_info")
            mOrderInfo.image_info = JSON.parseObject(imageInfo, AllOrderInfoChildBean.ImageInfo::class.java)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        val anormaleParent = anormaleText.parent as View
        val anormaleInfoParent = anormaleInfoText.parent as View
        // The abnormal rows are shown only when status_text is exactly "异常"; the description row
        // is shown only when question_desc is non-empty.
        if (mOrderInfo.status_text == "异常") {
            mOrderInfo.question_type = parseObject.getString("question_type")
            anormaleParent.visibility = View.VISIBLE
            anormaleText.text = mOrderInfo.question_type
            val abnormal_remark = parseObject.getString("question_desc")
            if (!StringUtil.isEmpty(abnormal_remark)) {
                anormaleInfoParent.visibility = View.VISIBLE
                anormaleInfoText.text = abnormal_remark
            }
        } else {
            anormaleParent.visibility = View.GONE
            anormaleInfoParent.visibility = View.GONE
        }
        // Cleared before refilling so a reload does not duplicate items; mOrderInfo.items refers
        // to this same list.
        mItemList.clear()
        val jsonInfo = parseObject.getString("items")
        val array = JSONArray.parseArray(jsonInfo)
        var i = 0
        val j = array.size
        while (i < j) {
            val skuInfo = AllOrderSkuInfo()
            val info = array[i] as JSONObject
            skuInfo.u_i_id = info.getString("i_id")
            // Empty i_id and refund_status are stored as "" so later code never sees null for
            // them.
            if (StringUtil.isEmpty(skuInfo.u_i_id)) {
                skuInfo.u_i_id = ""
            }
            skuInfo.name = info.getString("name")
            skuInfo.pic = info.getString("pic")
            skuInfo.sku_id = info.getString("sku_id")
            skuInfo.amount = info.getString("amount")
            skuInfo.price = info.getString("price")
            skuInfo.weight = info.getFloatValue("weight")
            skuInfo.properties_value = StringUtil.getString(info,"properties_value")
            skuInfo.qty = StringUtil.str2int(info.getString("qty"))
            skuInfo.refund_status = info.getString("refund_status")
            skuInfo.is_gift = StringUtil.getBooleanValue(info,"is_gift")
            if (StringUtil.isEmpty(skuInfo.refund_status)) {
                skuInfo.refund_status = ""
            }
            mItemList.add(skuInfo)
            i++
        }
        mOrderInfo.items = mItemList
        EventBus.getDefault().post(PayAmountModifyEvent(o_Id, mOrderInfo.pay_amount))
    }

    private fun initSearchCondition(): String? {
        // Converting a String gives the String back, so this is just the digits of o_id, e.g. 0
        // gives "0".
        return JSONObject.toJSON(o_id.toString()).toString()
    }

    /**
     * 根据"编辑类型编号"判断操作是否可编辑
     *
     * @param editCode 编辑类型编号
     * @return boolean 是-> true;否则返回false
     */
    private fun isEditEnableByCode(editCode: String): Boolean {
        // True only when some enableEditList entry has actionCode equal to editCode, ignoring
        // case. A null bean or an empty list gives false.
        if (mActionBean != null && !CommonUtil.isEmptyList(mActionBean!!.enableEditList)) {
            for (action in mActionBean!!.enableEditList) {
                if (StringUtil.equalsIgnoreCase(editCode, action.actionCode)) {
                    return true
                }
            }
        }
        return false
    }

    private fun post() {
        post(false)
    }

    /**
     * With isForceReloadDetail the detail is reloaded after a successful save. Otherwise the reply
     * is only checked for is_recalc, to offer a distribution freight recalculation.
     */
    private fun post(isForceReloadDetail: Boolean) {
        if (StringUtil.isEmpty(mOrderInfo.o_id)) {
            UMengEvent.postAppCommonEvent("order_action_error", "订单", "单号为空")
            showToast("内部订单号异常，请稍后再试")
            return
        }
        hideIme()
        // 判断是否有过修改
        if (!TextUtils.equals(mOrderInfo.receiver_address, mReceiver_address.text.toString())) {
            if (StringUtil.containsIgnoreCase(mReceiver_address.text.toString(), "*")) {
                showToast("收货地址存在*号，地址格式不正确，请重新输入！")
                mReceiver_address.setText(mOrderInfo.receiver_address)
                return
            }
        }
        if (!TextUtils.equals(mOrderInfo.receiver_name, mReceiver_name_en.text.toString())) {
            if (StringUtil.containsIgnoreCase(mReceiver_name_en.text.toString(), "*")) {
                showToast("收货人存在*号，格式不正确，请重新输入！")
                mReceiver_name_en.setText(mOrderInfo.receiver_name)
                return
            }
        }
        val param: MutableList<Any> = LinkedList()
        val json = getParameterData().toJSONString()
        param.add(json)
        // The callback returns true so the message counts as handled. Parse errors in the reply
        // are caught below and shown with code 4.
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "AddOrder", param, activity, Handler(Handler.Callback { msg ->
            try {
                val ajaxInfo = msg.obj as AjaxInfo
                if (ajaxInfo.IsSuccess) {
                    showToast("修改订单信息成功！")
                    if (isForceReloadDetail) {
                        loadData()
                    } else {
                        val obj = ajaxInfo.Obj
                        val jsonObject = JSON.parseObject(obj.toString())
                        val isRecalc = StringUtil.getBooleanValue(jsonObject,"is_recalc")
                        if (isRecalc) {
                            DialogJst.sendConfrimMessage(activity, "快递已经变更，是否进行重算分销运费", RecalcListener(this))
                        }
                    }
                } else {
                    DialogJst.showError(activity, ajaxInfo.ErrorMsg, 3)
                }
            } catch (e: Exception) {
                DialogJst.showError(activity, e, 4)
            }
            true
        }))
    }

    internal fun loadRecalcDrpFreight() {
        val args = ArrayList<Any>()
        args.add(mOrderInfo.o_id)
        // A reply whose isSuccess is false still arrives in onSuccess and is silently ignored.
        // Only a successful one reloads the detail.
        JustRequestUtil.postWebapi(activity, 0, "/webapi/GylApi/LogisticsCompany/RecalcDrpFreight", args, object : DataListener<Int>() {
            override fun onSuccess(code: Int, baseResponse: BaseResponse<Int>) {
                if (baseResponse.isSuccess()) {
                    showToast("分销运费重算提交成功")
                    loadData()
                }
            }

            override fun onFailure(code: Int, baseResponse: BaseResponse<Int>) {
                // Falls back to a fixed message when the server gives an empty msg.
                DialogJst.showError(activity, if (StringUtil.isEmpty(baseResponse.msg)) "分销运费计算失败" else baseResponse.msg, 3)
            }
        })
    }

    fun showCancelReasonWindow() {
        // The window is built once and reused; its width is 90% of the screen, e.g. 1080 px gives
        // 972. view_bg is shown with it and hidden when it is dismissed.
        if (cancelReasonWindow == null) {
            val view = layoutInflater.inflate(R.layout.view_popupwindow_orderinfo_selectreason, null)
            cancelReasonWindow = CancelReasonWindow(view, activity as Activity?, 1)
            cancelReasonWindow!!.popupWindow.width = (ScreenUtil.getInstance(activity).screenWidth * 0.9).toInt()
            cancelReasonWindow!!.setOnCancelReasonSelectedListener(this)
            cancelReasonWindow!!.setAlpha(0.6f)
            cancelReasonWindow!!.popupWindow.setOnDismissListener { mRootView.findViewById<View>(R.id.view_bg).visibility = View.GONE }
        }
        cancelReasonWindow!!.showPop(null, Gravity.CENTER, 0, 0, 0)
        mRootView.findViewById<View>(R.id.view_bg).visibility = View.VISIBLE
    }

    /**
     * 修改订单信息，集成权限管理
     */
    fun updateOrder() {
        // Editing does not start here: "order" and "修改订单" are passed to the presenter's permission
        // check.
        val param: MutableList<Any> = ArrayList(2)
        param.add("order")
        param.add("修改订单")
        orderDeailPresent!!.requestPermission(param)
    }

    private fun startUpdate() {
        val intent = Intent()
        intent.setClass(requireActivity(), HandworkPlaceOrderActivity::class.java)
        intent.putExtra("orderId", o_id.toString())
        // If orderInfoJson is null this passes the string "null".
        intent.putExtra("orderInfo", orderInfoJson.toString())
        // Throws if mActionBean is still null.
        intent.putExtra("enableEdits", mActionBean!!.enableEditList as Serializable)
        startActivity(intent)
    }

    /**
     * 取消订单
     */
    fun cancleOrder(isCalled: Boolean) {
        if (isCalled) {
            mSelectException = OrderInfoSelectCancleReasonView3(activity, "取消订单原因", null)
            return
        }
        type = mSelectException!!.selectedItem
        remark = mSelectException!!.remark
        // The server takes positional arguments: order id, reason type, remark, in that order.
        // Clearing first keeps old arguments from being resent.
        cancelOrderArgs.clear()
        cancelOrderArgs.add(o_Id)
        cancelOrderArgs.add(type)
        cancelOrderArgs.add(remark)
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "CancelOrders", cancelOrderArgs!!, activity, Handler(Handler.Callback { msg -> handleCancelOrderMessage(msg) }))
    }
}
