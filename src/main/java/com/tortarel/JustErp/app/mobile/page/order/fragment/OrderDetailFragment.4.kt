package com.tortarel.JustErp.app.mobile.page.order.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.R
import com.tortarel.JustErp.app.mobile.page.order.CancelReasonWindow
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoChildBean
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderActionBean
import com.tortarel.JustErp.app.mobile.page.ordercenter.presenters.PermissionPresent
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.OrderInfoSelectFunctionView
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.utils.ImageLoaderManager
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import java.util.LinkedList

class OrderDetailFragment : HourupBaseFragment(), View.OnClickListener,
    CancelReasonWindow.OnCancelReasonSelectedListener {
    private var o_id = 0

    private lateinit var mRootView: View
    private var mSelectFuntion: OrderInfoSelectFunctionView? = null
    private lateinit var mIvReceiverName: ImageView
    private lateinit var mIvReceiverMobile: ImageView
    private lateinit var mIvReceiverAddress: ImageView
    private lateinit var mIvWarehouseEdit: ImageView
    private lateinit var mIvLidEdit: ImageView
    private lateinit var mIvRemarkEdit: ImageView
    private lateinit var mIvOfflineRemark: ImageView
    private lateinit var mLlImageUpload: LinearLayout
    private lateinit var mRlImage1: RelativeLayout
    private lateinit var mRlImage2: RelativeLayout
    private lateinit var mRlImage3: RelativeLayout
    private lateinit var mIvImageAdd: ImageView
    private lateinit var mIvImage1: ImageView
    private lateinit var mIvImage2: ImageView
    private lateinit var mIvImage3: ImageView
    private var orderDeailPresent: PermissionPresent<Activity>? = null
    private var mActionBean: OrderActionBean? = null

    // 订单详情信息
    private var mOrderInfo = AllOrderInfoChildBean()

    /**
     * Shows at most three image slots and ignores any images past index 2. The add button hides
     * only when three or more images exist. For example, 2 images show slots 1 and 2, hide slot 3
     * and keep the add button visible.
     */
    private fun initUploadImage() {
        mLlImageUpload!!.setVisibility(View.VISIBLE)
        // A null list and an empty list are treated the same: all slots are hidden and only the
        // add button shows.
        if (mOrderInfo!!.image_info?.images == null || mOrderInfo!!.image_info?.images?.isEmpty() == true) {
            mRlImage1!!.setVisibility(View.GONE)
            mRlImage2!!.setVisibility(View.GONE)
            mRlImage3!!.setVisibility(View.GONE)
            mIvImageAdd!!.setVisibility(View.VISIBLE)
        } else if (mOrderInfo!!.image_info!!.images!!.size == 1) {
            mRlImage1!!.setVisibility(View.VISIBLE)
            mRlImage2!!.setVisibility(View.GONE)
            mRlImage3!!.setVisibility(View.GONE)
            mIvImageAdd!!.setVisibility(View.VISIBLE)
            // Each entry is null-checked on its own, so a null entry leaves its slot visible but
            // no image is loaded into it.
            if (mOrderInfo!!.image_info!!.images!![0] != null) {
                ImageLoaderManager.loadImage(
                    activity, mOrderInfo!!.image_info!!
                        .images!![0].url, mIvImage1
                )
            }
        } else if (mOrderInfo!!.image_info!!.images!!.size == 2) {
            mRlImage1!!.setVisibility(View.VISIBLE)
            mRlImage2!!.setVisibility(View.VISIBLE)
            mRlImage3!!.setVisibility(View.GONE)
            mIvImageAdd!!.setVisibility(View.VISIBLE)
            if (mOrderInfo!!.image_info!!.images!![0] != null) {
                ImageLoaderManager.loadImage(
                    activity, mOrderInfo!!.image_info!!
                        .images!![0].url, mIvImage1
                )
            }
            if (mOrderInfo!!.image_info!!.images!![1] != null) {
                ImageLoaderManager.loadImage(
                    activity, mOrderInfo!!.image_info!!
                        .images!![1].url, mIvImage2
                )
            }
        } else {
            mRlImage1!!.setVisibility(View.VISIBLE)
            mRlImage2!!.setVisibility(View.VISIBLE)
            mRlImage3!!.setVisibility(View.VISIBLE)
            mIvImageAdd!!.setVisibility(View.GONE)
            if (mOrderInfo!!.image_info!!.images!![0] != null) {
                ImageLoaderManager.loadImage(
                    activity, mOrderInfo!!.image_info!!
                        .images!![0].url, mIvImage1
                )
            }
            if (mOrderInfo!!.image_info!!.images!![1] != null) {
                ImageLoaderManager.loadImage(
                    activity, mOrderInfo!!.image_info!!
                        .images!![1].url, mIvImage2
                )
            }
            if (mOrderInfo!!.image_info!!.images!![2] != null) {
                ImageLoaderManager.loadImage(
                    activity, mOrderInfo!!.image_info!!
                        .images!![2].url, mIvImage3
                )
            }
        }
    }

    /**
     * The position is the zero-based index into the order's image list, matching slot order.
     */
    private fun showDeleteDialog(position: Int) {
        DialogJst.sendConfrimMessage(activity,
            "要删掉这张照片吗？",
            object : DialogJst.OnActionListener {
                override fun onConfirm() {
                    // The list size is read when the user confirms, not when the dialog opens. A
                    // position no longer in range then does nothing instead of throwing.
                    if (imageSize > position) {
                        deletePics(
                            mOrderInfo!!.image_info!!
                                .images!![position].key, position
                        )
                    }
                }

                override fun onCancel() {
                    // Do nothing
                }
            })
    }

    /**
     * Gives 0 when either image_info or its image list is null, so callers need no null checks of
     * their own.
     */
    private val imageSize: Int
        private get() = if (mOrderInfo!!.image_info == null || mOrderInfo!!.image_info!!.images == null) {
            0
        } else mOrderInfo!!.image_info!!.images!!.size

    /**
     * The receiver's mobile number is fetched from the server at call time rather than taken from
     * mOrderInfo. The order id goes as its JSON string form, the only entry in the argument list.
     */
    private fun callUp() {
        val objs: MutableList<Any?> = LinkedList<Any?>()
        objs.add(JSONObject.toJSON(o_id).toString())
        WMSHttpUtil.postObject(
            "/mobile/service/order/order.aspx", "GetReceiverMobile", objs, activity,
            object : Handler() {
                // On failure the server's error message is shown and no dialer opens.
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    val info = msg.obj as AjaxInfo
                    if (info.IsSuccess) {
                        val obj = info.Obj as JSONObject
                        val phone = obj.getString("receiver_mobile")
                        callPhone(phone)
                    } else {
                        showToast(info.ErrorMsg)
                    }
                }
            })
    }

    /**
     * An empty or null number stops here with a toast and never builds a tel: URI.
     */
    private fun callPhone(phone: String) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.getInstance().showToast("无效的手机号")
            return
        }
        try {
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // places the call.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        } catch (e: Throwable) {
            // Any throwable, such as no app handling the dial intent, becomes a toast instead of a
            // crash.
            e.printStackTrace()
            ToastUtil.getInstance().showToast("请确认号码是否正确")
        }
    }

    /**
     * A type of 0 refreshes the edit icons once actions arrive, and any other value opens the
     * action popup.
     */
    private fun getOrderActions(type: Int) {
        val jsonObject = JSONObject()
        jsonObject["Oid"] = o_id
        JustRequestUtil.postWebapi(
            activity, "/webapi/OrderApi/OrderActionRoles/GetOrderActions",
            jsonObject, object : DataListener<OrderActionBean?>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<OrderActionBean?>) {
                    // mActionBean is only replaced by a successful response that has data.
                    // Failures and empty responses leave it unchanged and give no feedback.
                    if (response.isSuccess && response.hasData()) {
                        mActionBean = response.data
                        if (type == 0) {
                            handleEditShow()
                        } else {
                            showSelectionItemPopwindow()
                        }
                    }
                }

                override fun onFailure(eventId: Int, response: BaseResponse<OrderActionBean?>) {}
            })
    }

    private fun showSelectionItemPopwindow() {
        // Without cached actions this fetches them with type 1, whose success path calls back
        // here.
        if (mActionBean == null) {
            getOrderActions(1)
        } else {
            val activity = activity
            mSelectFuntion =
                OrderInfoSelectFunctionView(
                    activity,
                    mActionBean!!.actionList,
                    orderDeailPresent,
                    mOrderInfo
                )
        }
    }

    private fun handleEditShow() {
        mIvLidEdit.setVisibility(if (isEditEnableByCode("modifyExpress")) View.VISIBLE else View.GONE)
        mIvRemarkEdit.setVisibility(if (isEditEnableByCode("modifyRemark")) View.VISIBLE else View.GONE)
        mIvOfflineRemark.setVisibility(if (isEditEnableByCode("modifyOfflineRemark")) View.VISIBLE else View.GONE)
        mIvReceiverName.setVisibility(if (isEditEnableByCode("modifyReceiver")) View.VISIBLE else View.GONE)
        mIvReceiverMobile.setVisibility(if (isEditEnableByCode("modifyReceiverMobile")) View.VISIBLE else View.GONE)
        mIvReceiverAddress.setVisibility(if (isEditEnableByCode("modifyDetailedAddress")) View.VISIBLE else View.GONE)
        // The address permission controls both the address edit icon and the city arrow. The arrow
        // uses INVISIBLE, so its layout space is kept.
        mRootView.findViewById<View>(R.id.iv_city_arrow).visibility =
            if (isEditEnableByCode("modifyDetailedAddress")) View.VISIBLE else View.INVISIBLE
        // INVISIBLE rather than GONE, so hiding the warehouse icon does not shift the layout.
        mIvWarehouseEdit.setVisibility(if (isEditEnableByCode("modifyWmsCoid")) View.VISIBLE else View.INVISIBLE)
    }
}
