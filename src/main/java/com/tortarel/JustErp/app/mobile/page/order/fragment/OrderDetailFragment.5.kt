package com.tortarel.JustErp.app.mobile.page.order.fragment

import android.app.Activity
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.order.CancelReasonWindow
import com.tortarel.JustErp.app.mobile.page.ordercenter.presenters.PermissionPresent
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.SelectAddressView
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent
import com.tortarel.JustErp.lib.logic.util.DialogJst
import java.util.LinkedList

class OrderDetailFragment : HourupBaseFragment(), View.OnClickListener, CancelReasonWindow.OnCancelReasonSelectedListener {
    private var o_id = 0
    private var orderInfoJson: JSONObject? = null
    private var orderDeailPresent: PermissionPresent<Activity>? = null

    // 地址选择
    private lateinit var selectAddressView: SelectAddressView
    private var province: String? = null
    private var city: String? = null
    private var district: String? = null

    private lateinit var mRootView: View
    private lateinit var mIvOfflineRemark: ImageView
    private lateinit var mIvRemarkEdit: ImageView
    private lateinit var mFreight_price: EditText

    private lateinit var mReceiver_name_en: EditText
    private lateinit var mIvReceiverName: ImageView

    private lateinit var mReceiver_mobile_en: EditText
    private lateinit var mIvReceiverMobile: ImageView


    private lateinit var mReceiver_city: TextView
    private lateinit var mReceiver_address: EditText
    private lateinit var mIvReceiverAddress: ImageView

    private lateinit var mIvWarehouseEdit: ImageView

    private lateinit var mIvImageAdd: ImageView
    private lateinit var mIvImage1: ImageView
    private lateinit var mIvImage2: ImageView
    private lateinit var mIvImage3: ImageView
    private lateinit var mFlImageClose1: FrameLayout
    private lateinit var mFlImageClose2: FrameLayout
    private lateinit var mFlImageClose3: FrameLayout

    private lateinit var mIvLidEdit: ImageView


    fun setOnClickListener() {
        mIvOfflineRemark.setOnClickListener(this)
        mIvRemarkEdit.setOnClickListener(this)

        mIvReceiverName.setOnClickListener(this)
        mIvReceiverMobile.setOnClickListener(this)
        mIvReceiverAddress.setOnClickListener(this)

        mIvWarehouseEdit.setOnClickListener(this)

        mRootView.findViewById<View>(R.id.img_call_up).setOnClickListener(this)

        mIvLidEdit.setOnClickListener(this)

        mFreight_price.setOnEditorActionListener { _, actionId, event ->
            if (isKeyEnter(actionId, event)) {//回车键
                post(true)
                // Dropping focus after the save ends editing, so another Enter does not post
                // again.
                mFreight_price.isFocusable = false
                mFreight_price.isFocusableInTouchMode = false
            }
            // Returning false leaves the editor action unconsumed, so the default keyboard
            // handling still runs after the save.
            false
        }

        mReceiver_name_en.setOnEditorActionListener { _, actionId, event ->
            if (fixTextEntry(actionId, event)) {
                post()
                mReceiver_name_en.isFocusable = false
                mReceiver_name_en.isFocusableInTouchMode = false
            }
            false
        }

        mReceiver_mobile_en.setOnEditorActionListener { _, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                //修改前确保输入的是完整手机号
                if (mReceiver_mobile_en.text.toString().contains("*")) {
                    ToastUtil.getInstance().showToast("手机号不合法")
                    return@setOnEditorActionListener false
                }
                post()
                mReceiver_mobile_en.isFocusable = false
                mReceiver_mobile_en.isFocusableInTouchMode = false
            }
            false
        }

        mReceiver_address.setOnEditorActionListener { _, actionId, event ->
            if (isKeyEnter(actionId, event)) {//回车键
                post()
                mReceiver_address.isFocusable = false
                mReceiver_address.isFocusableInTouchMode = false
            }
            false
        }

        mReceiver_city.setOnClickListener { v: View? ->
            if (isEditEnableByCode("modifyDetailedAddress")) {
                UMengEvent.postAppCommonEvent("order_detail_biz", "订单", "修改地区")
                selectAddressView.setVisibility(View.VISIBLE)
                loadAddressPicker()
            }
        }

        mIvImageAdd.setOnClickListener(this)
        mIvImage1.setOnClickListener(this)
        mIvImage2.setOnClickListener(this)
        mIvImage3.setOnClickListener(this)
        mFlImageClose1.setOnClickListener(this)
        mFlImageClose2.setOnClickListener(this)
        mFlImageClose3.setOnClickListener(this)
    }

    private fun loadAddressPicker() {
        // The picked values are kept in fields, and only the label text is shown in the view.
        selectAddressView.setOnOkClickCallBack { province, city, district, sureText ->
            this.province = province
            this.city = city
            this.district = district
            mReceiver_city.setText(sureText)
        }
    }

    // 加载订单详情数据
    private fun loadData() {
        val params: MutableList<String?> = LinkedList<String?>()
        params.add(initSearchCondition())
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "GetOrderDetail", params, activity, Handler { msg ->
            try {
                val info = msg.obj as AjaxInfo
                if (info.IsSuccess) {
                    val json = info.Obj as JSONObject
                    // The raw detail is cached before handleLoadData and setView run, in case they
                    // read orderInfoJson.
                    orderInfoJson = json
                    handleLoadData(json)
                    setView()
                }
            } catch (ex: java.lang.Exception) {
                DialogJst.showError(activity, ex, 4)
            }
            // Returning true marks the message as handled by this callback.
            true
        })
        // This request does not wait for the detail response. It throws if the presenter has not
        // been assigned before loadData runs.
        orderDeailPresent!!.requestOperationInfo("" + o_id)

        //订单操作项
        getOrderActions(0)
    }

}
