package com.tortarel.JustErp.app.mobile.page.order.fragment

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.mobile.JstSearchListActivity
import com.tortarel.JustErp.app.mobile.page.order.CancelReasonWindow
import com.tortarel.JustErp.app.mobile.page.ordercenter.adapter.OrderOperationInfoAdapter
import com.tortarel.JustErp.app.mobile.page.ordercenter.adapter.OrderPayItemsAdapter
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.AllOrderInfoChildBean
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OperationInfoBean
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderPayItemsBean
import com.tortarel.JustErp.app.mobile.page.ordercenter.bean.OrderWareHouseBean
import com.tortarel.JustErp.app.mobile.page.ordercenter.view.ItemListView
import com.tortarel.JustErp.lib.logic.model.NavInfo
import com.tortarel.JustErp.lib.logic.model.OssSignBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.JustErp.lib.utils.model.CheckPicResultModel
import com.tortarel.JustErp.lib.utils.model.EventBusMsgModel
import com.luck.picture.lib.entity.LocalMedia
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.IOException

class OrderDetailFragment : HourupBaseFragment(), CancelReasonWindow.OnCancelReasonSelectedListener, View.OnClickListener {

    companion object {
        /**
         * The id is stored in the arguments under "o_id", so it survives the fragment being
         * recreated by the system.
         */
        fun newInstance(oid: String): OrderDetailFragment {
            val b = Bundle()
            b.putString("o_id", oid)
            val f = OrderDetailFragment()
            f.arguments = b
            return f
        }
    }

    private lateinit var lvPayItems: ItemListView
    private lateinit var operaInfoList: ItemListView

    private lateinit var mRootView: View

    private var o_id = 0
    private var o_Id = ""
    private var mOrderInfo = AllOrderInfoChildBean()
    private var mOssSignBean: OssSignBean? = null // 保存oss签名对象

    /**
     * Delivered on the main thread, so the adapters and toasts below can touch views directly.
     * Each code expects its own payload type in msg, and the casts throw if a sender posts a
     * different one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventCallback(model: EventBusMsgModel) {
        when (model.type) {
            220 -> loadData()
            210 -> {
                val mOperationInfoList: List<OperationInfoBean?> = model.msg as List<OperationInfoBean?>
                operaInfoList.adapter = OrderOperationInfoAdapter(mOperationInfoList)
            }
            240 -> {
                val mPayItemsInfoList: List<OrderPayItemsBean?> = model.msg as List<OrderPayItemsBean?>
                lvPayItems.adapter = OrderPayItemsAdapter(mPayItemsInfoList)
            }
            200 -> {
                startUpdate()
            }
            250 -> {
                showToast(model.msg as String)
                loadData()
            }
            230 -> {
                choiseSupplier(model.msg.toString())
            }
            400 -> {
                showToast(model.msg as String)
            }
        }
    }

    private var mPd: ProgressDialog? = null
    private var mMediaList: MutableList<LocalMedia> = mutableListOf()
    private var mImageList: MutableList<AllOrderInfoChildBean.ImageInfo.Image> = mutableListOf()
    private val FILE_TYPE: MediaType = MediaType.parse("multipart/form-data; charset=utf-8") as MediaType
    private var totalPicCount = 0

    /**
     * Uploads one picture per call and calls itself from the callback, so at most one request is
     * in flight. It returns without showing the dialog when there is nothing to send or no OSS
     * signature yet.
     */
    private fun uploadPic2Oss() {
        if (CommonUtil.isEmptyList(mMediaList)) return
        if (mOssSignBean == null) return

        showLoading("开始上传 ")
        // The list is consumed from the front, so it must not be changed elsewhere while the chain
        // is running.
        val localMedia = mMediaList.removeAt(0)
        val path = localMedia.path
        val file = File(path)

        val builder = MultipartBody.Builder() //创建MultipartBody.addFormDataPart()
        builder.setType(MultipartBody.FORM) //表单类型
        // The same key is sent as the form field and as the file part name, and it is what gets
        // saved for the image later.
        val key = mOssSignBean!!.Dir + file.name
        builder.addFormDataPart("key", key)
        builder.addFormDataPart("Policy", mOssSignBean!!.Policy)
        builder.addFormDataPart("OSSAccessKeyId", mOssSignBean!!.AccessId)
        builder.addFormDataPart("signature", mOssSignBean!!.Signature)
        builder.addFormDataPart("file", key, RequestBody.create(FILE_TYPE, file))

        val url = mOssSignBean!!.Host
        val request1 = Request.Builder().url(url).post(builder.build()).build()

        // The picture is already removed, so with 3 pictures the first call shows 3 - 2 = 1.
        updateLoadingMsg("正在上传第" + (totalPicCount - mMediaList.size) + "张图片")

        OkNetCore.newInstance().client.newCall(request1).enqueue(object : Callback {

            // A failed picture is dropped and the chain goes on, so the later save holds only the
            // pictures that reached onResponse.
            override fun onFailure(call: Call, e: IOException) {
                if (!CommonUtil.isEmptyList(mMediaList)) {
                    uploadPic2Oss()
                } else {
                    uploadAfterPics()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // OkHttp runs these callbacks off the main thread, which is why the dialog helpers
                // post to mRootView.
                val image = AllOrderInfoChildBean.ImageInfo.Image()
                image.domain = mOssSignBean!!.OssUrlDomain
                image.key = key
                mImageList.add(image)
                if (!CommonUtil.isEmptyList(mMediaList)) {
                    uploadPic2Oss()
                } else {
                    uploadAfterPics()
                }
            }
        })
    }

    /**
     * The dialog is created once and reused, and show() is skipped if it is already visible, so
     * repeated calls only change the text.
     */
    private fun showLoading(msg: String) {
        mRootView.post {
            if (mPd == null) {
                mPd = ProgressDialog(activity)
                mPd?.setOnDismissListener { }
                mPd?.setCanceledOnTouchOutside(false)
            }
            mPd?.setMessage(msg)
            if (mPd?.isShowing == false) {
                mPd?.show()
            }
        }
    }

    private fun updateLoadingMsg(msg: String) {
        mRootView.post {
            mPd?.setMessage(msg)
        }
    }

    private fun hideLoading() {
        mRootView.post {
            mPd?.dismiss()
        }
    }

    private fun uploadAfterPics() {
        // The list is positional: the order id first, then the image list as a JSON string.
        val bus: MutableList<Any?> = mutableListOf()
        bus.add(o_id) // o_id
        bus.add(JSON.toJSON(mImageList).toString()) // 图片信息

        updateLoadingMsg("保存图片")
        JustRequestUtil.post(activity, "/mobile/service/order/order.aspx", "AddOrderImgs", bus, object : RequestCallBack<Any>() {
            /**
             * 成功返回
             * @param o Object
             * @param msg String
             */
            override fun onSuccess(o: Any, msg: String) {
                showToast("图片上传成功")
                hideLoading()
                playEnd()
                //增加数据
                if (mOrderInfo.image_info != null) {
                    if (mOrderInfo.image_info?.images == null) {
                        mOrderInfo.image_info?.images = mutableListOf()
                    }
                    mOrderInfo.image_info.images.addAll(mImageList)
                }
                //更新数据
                initUploadImage()
            }

            /**
             * 失败返回
             * @param code Int 状态
             * @param msg String 信息
             */
            override fun onFailure(code: Int, msg: String) {
                hideLoading()
                DialogJst.showError(activity, msg, 2)
            }
        })
    }

    /**
     * index must still match the picture's position in image_info.images when the reply arrives,
     * or removeAt throws or removes another picture.
     */
    fun deletePics(key: String, index: Int) {
        val bus: MutableList<Any> = mutableListOf()
        bus.add(o_id) // o_id
        bus.add(key) // 图片信息

        JustRequestUtil.post(activity, "/mobile/service/order/order.aspx", "DelImg", bus, object : RequestCallBack<Any>() {
            /**
             * 成功返回
             * @param o Object
             * @param msg String
             */
            override fun onSuccess(o: Any, msg: String) {
                showToast("删除成功")
                playEnd()
                mOrderInfo.image_info.images.removeAt(index)
                initUploadImage()
            }

            /**
             * 失败返回
             * @param code Int 状态
             * @param msg String 信息
             */
            override fun onFailure(code: Int, msg: String) {
                DialogJst.showError(activity, msg, 2)
            }
        })
    }

    /**
     * 获取审核不通过的字符串
     * @param list List<ItemBean>
     */
    private fun getLabelStr(list: List<CheckPicResultModel.ResultBean.ScenesBean.ItemBean>?): String {
        if (list == null) return ""
        for (item in list) {
            if (item.suggestion != "pass") {
                return item.label
            }
        }
        return ""
    }

    /**
     * Request code used to match the result returned by the warehouse picker.
     */
    private val GET_SHIPPING_WAREHOUSE = 0x223344
    private var mWareHouseList: MutableList<NavInfo> = mutableListOf()
    private fun getWarehouse() {
        JustRequestUtil.post(activity, "/mobile/service/order/order.aspx", "GetAuthorizedWareHouseInfo",  object : RequestCallBack<List<OrderWareHouseBean>>() {
            override fun onSuccess(mOrderWareHouseBeans: List<OrderWareHouseBean>, msg: String) {
                // With no warehouses the picker is never opened and only a toast is shown.
                if (CommonUtil.isEmptyList(mOrderWareHouseBeans)) {
                    showToast("没有返货仓，请确认后重试")
                    return
                }
                // Cleared before refilling, so repeated lookups do not stack duplicate entries.
                mWareHouseList.clear()
                for (mOrderBean in mOrderWareHouseBeans) {
                    val info = NavInfo()
                    info.text = mOrderBean.name
                    info.value = mOrderBean.id
                    mWareHouseList.add(info)
                }
                showWarehouse()
            }

            override fun onFailure(code: Int, msg: String) {
                showToast(msg)
            }

        })
    }

    private fun showWarehouse() {
        val intent = Intent(activity, JstSearchListActivity::class.java)
        val bundle = Bundle()
        bundle.putString("title", "选择发货仓")
        bundle.putString("jsonStr", JSON.toJSONString(mWareHouseList))
        intent.putExtras(bundle)
        startActivityForResult(intent, GET_SHIPPING_WAREHOUSE)
    }

    /**
     * Only o_Id is passed on here; o_id is not used for cancelling.
     */
    override fun onCancelReasonSelected(type: String, remark: String) {
        PostcancleOrder(o_Id, type, remark)
    }
}
