package com.tortarel.JustErp.app.mobile.page.order.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.JstSearchListActivity
import com.tortarel.JustErp.app.mobile.page.order.CancelReasonWindow
import com.tortarel.JustErp.app.mobile.page.ordercenter.activity.HandworkPayOrderActivity
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoChildBean
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.FinancialForceAuditRespBean
import com.tortarel.JustErp.app.mobile.page.ordercenter.presenters.PermissionPresent
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.OrderInfoSelectCancleReasonView3
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.NavInfo
import com.tortarel.JustErp.lib.logic.model.OssSignBean
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import java.util.ArrayList
import java.util.LinkedList

class OrderDetailFragment : HourupBaseFragment(), View.OnClickListener,
    CancelReasonWindow.OnCancelReasonSelectedListener {

    private var mOrderInfo: AllOrderInfoChildBean = AllOrderInfoChildBean()

    private var mSelectException: OrderInfoSelectCancleReasonView3? = null
    private var orderDeailPresent:PermissionPresent<Activity>? =null

    private var lv: MutableList<Any> = LinkedList()

    private val HANDWORK_ORDER_PAY_CODE = 0
    private val EXPRESS_CHOOSE = 0
    private val OFFLINE_REMARK_LIST = 0

    private var mMediaList: MutableList<LocalMedia> = ArrayList()
    private var mImageList: MutableList<AllOrderInfoChildBean.ImageInfo.Image> = ArrayList()
    private var totalPicCount: Int = 0
    private var mOssSignBean: OssSignBean? = null
    private var o_id: Int = 0
    private lateinit var mTvOfflineRemark: TextView
    private lateinit var mLogistics_company: TextView
    private lateinit var mTvWarehouseName: TextView
    private val GET_SHIPPING_WAREHOUSE = 0

    /**
     *
     * 操作接口
     */
    private fun cancleOrder(msg: Message):Boolean{
        try {
            val ajaxInfo = msg.obj as AjaxInfo
            if (ajaxInfo.IsSuccess) {
                showToast("操作成功")
                loadData()
                val obj  = ajaxInfo.Obj as JSONArray
            } else {
                // Server-side failures show ErrorMsg; the catch below covers replies whose obj is
                // not an AjaxInfo or other thrown errors.
                DialogJst.showError(activity, ajaxInfo.ErrorMsg, 2)
            }
        }catch (e:Exception){
            DialogJst.showError(activity,e, 4)
        }
        return true
    }

    fun switchException(flag: Boolean){
        if (flag){
            // The first call only builds the reason picker; the request is sent on the later call
            // with flag false.
            mSelectException = OrderInfoSelectCancleReasonView3(activity, "转异常原因",mOrderInfo.question_type)
            return
        } else {
            // Precondition: switchException(true) must have run first to build the reason view, or
            // these !! throw.
            type = mSelectException!!.selectedItem
            remark = mSelectException!!.remark
        }

        // lv is shared by several actions; it is cleared before each call so arguments left by an
        // earlier action are not sent. Entries are positional: id, reason type, remark.
        lv.clear()
        // These actions send the String o_Id, while handwork pay and both financial audits use the
        // Int o_id.
        lv.add(o_Id)
        lv.add(type)
        lv.add(remark)
        // Returning true from the Handler callback marks the reply as handled.
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "QuestionOrder", lv, activity,  Handler{ msg ->

            try {
                val ajaxInfo = msg.obj as AjaxInfo
                if (ajaxInfo.IsSuccess) {
                    showToast("操作成功")
                    loadData()
                } else {
                    DialogJst.showError(activity, ajaxInfo.ErrorMsg ,2)
                }
            }catch (e:Exception){
                DialogJst.showError(activity,e,4)
            }
            true
        })
    }
    private var type = ""
    private var remark = ""
    private var o_Id = ""

    /**
     * 订单取消异常
     */
    fun PostcancleOrder(ids:String,type:String?,remark:String?){

        val  commandArgs = LinkedList<Any>()
        commandArgs.add(ids)
        // Null reason or remark is sent as "" so the call always carries three arguments.
        commandArgs.add(type ?: "")
        commandArgs.add(remark ?: "")

        WMSHttpUtil.postObject("/mobile/service/order/order.aspx","FUnConfirms",commandArgs, activity,   Handler{ msg ->
            try {
                val ajaxInfo = msg.obj as AjaxInfo
                if (ajaxInfo.IsSuccess) {
                    showToast("操作成功")
                    loadData()
                } else {
                    DialogJst.showError(activity, ajaxInfo.ErrorMsg,2)
                }
            } catch (e:Exception){
                DialogJst.showError(activity, e, 4)
            }
            true
        })
    }

    /**
     * 快捷支付
     */
    fun orderPay(){
        lv.clear()
        lv.add(o_Id)
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "QuickPay", lv, activity,   Handler{ msg ->

            try {
                val ajaxInfo = msg.obj as AjaxInfo
                if (ajaxInfo.IsSuccess) {
                    showToast("操作成功")
                    loadData()
                } else {
                    DialogJst.showError(activity, ajaxInfo.ErrorMsg, 2)
                }
            }  catch (e:Exception){
                DialogJst.showError(activity, e, 4)
            }
            true
        })
    }

    /**
     * 人工支付
     */
    fun orderHandworkPay(){
        val intent = Intent(activity, HandworkPayOrderActivity::class.java)
        intent.putExtra("o_id",o_id)
        // On RESULT_OK the first branch of onActivityResult shows success and reloads the order.
        startActivityForResult(intent,HANDWORK_ORDER_PAY_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Branches are tested top to bottom and only the first match runs; all but the image
        // branch also require RESULT_OK.
        if (requestCode == HANDWORK_ORDER_PAY_CODE && resultCode == Activity.RESULT_OK) {
            showToast("操作成功")
            loadData()
        }else if (resultCode == Activity.RESULT_OK &&  requestCode == 100){
            // orderDeailPresent must be set by the time a supplier result (request 100, from
            // choiseSupplier) arrives, or the !! throws.
            orderDeailPresent!!.setSupplier(data)
        } else if (resultCode == Activity.RESULT_OK && requestCode == EXPRESS_CHOOSE) {
            data?.let {
                val express_code: String? = it.getStringExtra("express_code")
                val express_name: String? = it.getStringExtra("express_name")
                // TextUtils.equals treats two nulls as equal, so the order is saved only when the
                // chosen express code actually differs from lc_id.
                if (!TextUtils.equals(mOrderInfo.lc_id, express_code)) {
                    mLogistics_company.text = express_name
                    mOrderInfo.lc_id = express_code
                    mOrderInfo.logistics_company = express_name
                    post()
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == OFFLINE_REMARK_LIST) {
            data?.let {
                val msg: String? = it.getStringExtra("node")
                // An empty-to-empty change (null and "" both count as empty) or the same non-empty
                // text is a no-op, so post() is skipped when nothing changed.
                if (StringUtil.isEmpty(msg) && StringUtil.isEmpty(mOrderInfo.node) ||
                    !StringUtil.isEmpty(msg) && msg == mOrderInfo.node) {
                    return
                }
                mOrderInfo.node = msg
                mTvOfflineRemark.text = mOrderInfo.node
                post()
            }
        } else if (requestCode == 188) {  // 图片选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (CommonUtil.isEmptyList(selectList)) {
                return
            }
            // A new pick replaces the previous one, and images already uploaded are dropped so the
            // two lists stay in step.
            mImageList.clear()
            mMediaList.clear()
            mMediaList.addAll(selectList)
            prepareUpload()
        } else if (requestCode == GET_SHIPPING_WAREHOUSE) {
            data?.let {
                val navInfo = JSON.parseObject(it.getStringExtra("value"), NavInfo::class.java)
                // A null parse result leaves the order and the label untouched.
                if (navInfo != null) {
                    mOrderInfo.wms_co_id = navInfo.value
                    mOrderInfo.wms_co_name = navInfo.text
                    mTvWarehouseName.text = navInfo.text
                    post()
                }
            }
        }
    }

    /**
     * 准备上传
     */
    private fun prepareUpload() {
        JustRequestUtil.post(
            activity, "/mobile/service/order/order.aspx", "GetOssSignature",
            object : RequestCallBack<OssSignBean>() {
                override fun onSuccess(response: OssSignBean, msg: String) {
                    mOssSignBean = response

                    // The count is taken only after the signature arrives, just before uploading,
                    // from the media list filled by the picker.
                    totalPicCount = mMediaList.size
                    // 上传图片
                    uploadPic2Oss()
                }

                override fun onFailure(code: Int, msg: String) {
                    DialogJst.showError(activity, msg, 2)
                }
            }
        )
    }

    /**
     * 订单审核接口
     */
    fun checkOrder(){
        lv.clear()
        lv.add(o_Id)
        // The second argument is sent as this literal string.
        lv.add("app_rm:owner_co_id")
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true","ConfirmOrders", lv, activity ,  Handler{ msg ->
            try {
                val  ajaxInfo = msg.obj as AjaxInfo
                if (ajaxInfo.IsSuccess) {
                    showToast("操作成功")
                    loadData()
                    val  obj = ajaxInfo.Obj as JSONObject


                } else {
                    DialogJst.showError(activity, ajaxInfo.ErrorMsg, 2)
                }
            }catch (e:Exception){
                DialogJst.showError(activity, e, 4)
            }
            true
        })
    }

    /**
     * 财务审核接口
     */
    fun postComfirmOrders(){

        val lists = LinkedList<Any>()
        lists.add(o_id)
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx","FConfirms",lists, activity,  Handler { msg ->
            try {
                val  list = msg.obj as AjaxInfo
                if (list.IsSuccess) {
                    showToast("操作成功")
                    loadData()
                } else {
                    DialogJst.showError(activity, list.ErrorMsg,2)
                }
            }catch (e:Exception){
                DialogJst.showError(activity, e,4)
            }
            true
        })
    }

    /**
     * 强制审核
     */
    fun financialForceAudit() {
        val request = JSONObject()
        val Oids = JSONArray()
        Oids.add(o_id)
        // The body is {"Oids": [o_id]}, a one-element array for this single order.
        request["Oids"] = Oids
        JustRequestUtil.postWebapi(
            activity, "/webapi/OrderApi/OrderConfirm/ForceFConfirms", request,
            object : DataListener<FinancialForceAuditRespBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<FinancialForceAuditRespBean>
                ) {
                    // Success needs all three: the HTTP-level result, a data payload, and the
                    // payload's own isSuccess flag; anything else shows response.msg.
                    if (response.isSuccess && response.hasData() && response.data.isSuccess) {
                        showToast("操作成功")
                        loadData()
                    } else {
                        DialogJst.showError(activity, response.msg, 2)
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<FinancialForceAuditRespBean>
                ) {
                    DialogJst.showError(activity, response.msg, 2)
                }
            })
    }

    /**
     * 异常订单回退成待处理
     */
    fun makeOrderNormal(){
        lv.clear()
        lv.add(o_Id)
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true", "BackQuestionOrder", lv, activity, Handler{ msg ->
            try {
                val ajaxInfo = msg.obj as AjaxInfo
                if (ajaxInfo.IsSuccess) {
                    showToast("操作成功")
                    loadData()
                } else {
                    DialogJst.showError(activity, ajaxInfo.ErrorMsg, 2)
                }
            } catch (e:Exception){
                DialogJst.showError(activity, e, 4)
            }
            true
        } )
    }

    /**
     * 异常订单回退成待审核
     */
    fun notCancle(){
        lv.clear()
        lv.add(o_Id)
        WMSHttpUtil.postObject("/mobile/service/order/order.aspx#isAllowReturnValue=true","BackCancel",lv, activity, Handler{ msg ->
            try {
                val ajaxInfo = msg.obj as AjaxInfo
                if (ajaxInfo.IsSuccess) {
                    showToast("操作成功")
                    loadData()
                } else {
                    DialogJst.showError(activity, ajaxInfo.ErrorMsg,2)
                }
            }  catch (e:Exception){
                DialogJst.showError(activity, e,4)
            }
            true
        })
    }

    fun choiseSupplier(json: String?) {
        // Null or empty JSON opens nothing.
        if (TextUtils.isEmpty(json)) {
            return
        }
        val intent = Intent(
            activity,
            JstSearchListActivity::class.java
        )
        val args = Bundle()
        args.putString("title", "选择供应商")
        args.putString("method", "drp")
        args.putString("jsonStr", json)
        intent.putExtras(args)
        // Request code 100 is handled in onActivityResult by passing the result to
        // orderDeailPresent.
        startActivityForResult(intent, 100)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
