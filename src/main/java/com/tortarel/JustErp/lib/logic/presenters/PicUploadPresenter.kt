/*
 * Uploads a batch of local images to OSS one at a time and reports progress and the outcome to an
 * IUploadPicView. startUploadPics resets state and queues the images, then prepareUpload fetches
 * the upload signature. uploadPic2Oss then removes the head of mPicPath, sends it, and calls
 * itself again from both callbacks until the queue is empty, when submitPics reports. Images that
 * upload successfully get a domain and key and are collected in mImageList. mStopFlag, set by
 * stop, ends the loop before the next image and suppresses the final report.
 */
package com.tortarel.JustErp.lib.logic.presenters

import android.app.Activity
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.logic.model.ImageInfo
import com.tortarel.JustErp.lib.logic.model.OssConfigBean
import com.tortarel.JustErp.lib.logic.model.OssSignBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

/**
 * A null ossConfigUrl is replaced in init, so later code dereferences it with !!.
 */
class PicUploadPresenter(private val mView: IUploadPicView, private var ossConfigUrl: OssConfigBean? = null) {
    private var totalPicCount = 0
    private var mStopFlag = false
    private var mTotalCount: Int = 0
    internal var mOssSignBean: OssSignBean? = null

    /**
     * 待处理的图片数据
     */
    internal var mPicPath: ArrayList<ImageInfo.Image> = ArrayList()

    private val CONTENT_TYPE = MediaType.parse("image/jpeg")

    /**
     * 处理完成的图片数据，oss的对象key值
     */
    internal val mImageList: MutableList<ImageInfo.Image> = ArrayList()

    /**
     * The default config points at the company signature endpoint with a JSON body carrying a data
     * field.
     */
    init {
        if (null == ossConfigUrl) {
            val params = JSONObject()
            params["data"] = ""
            ossConfigUrl = OssConfigBean("/webapi/ItemApi/CompanyInfo/GetOssSignature", params)
        }
    }

    /**
     * 停止上传任务
     */
    fun stop() {
        // The view hears of the failure at once; an upload already in flight still finishes, but
        // the next uploadPic2Oss returns immediately, so no second completion call follows.
        mStopFlag = true
        mView.onUploadLoopComplete(false, null)
    }

    private fun prepareUpload() {
        JustRequestUtil.postWebapi(mView.context, ossConfigUrl!!.url, ossConfigUrl!!.params, object : DataListener<OssSignBean>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<OssSignBean>?) {
                if (null != response && response.isSuccess) {
                    mOssSignBean = response.data
                    // Taken when the signature arrives and used for the progress index below.
                    totalPicCount = mPicPath.size
                    mView.onUploadLoopStart()
                    //调用上传方法
                    uploadPic2Oss()
                } else {
                    DialogJst.showError(mView.context, if (response == null) "请求失败，请稍候再试" else response.msg, 2)
                    mView.onUploadLoopComplete(false, null)
                }
            }

            override fun onFailure(eventId: Int, response: BaseResponse<OssSignBean>?) {
                DialogJst.showError(mView.context, if (response == null) "请求失败，请稍候再试" else response.msg, 2)
                mView.onUploadLoopComplete(false, null)
            }
        })
    }

    /**
     * 上传图片到oss服务器
     */
    internal fun uploadPic2Oss() {
        if (mStopFlag) {
            return
        }
        // With nothing queued the run ends through submitPics, so the view gets its completion call.
        if (CommonUtil.isEmptyList(mPicPath)) {
            submitPics()
            return
        }

        // Removing the head shrinks the queue by one per upload, which is what ends the loop.
        val imageInfo = mPicPath.removeAt(0)
        val file = File(imageInfo.path)

        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        // The object key is the signed directory plus the file name, so two files with the same
        // name get the same key.
        val key = mOssSignBean!!.Dir + file.name
        builder.addFormDataPart("key", key)
        builder.addFormDataPart("Policy", mOssSignBean!!.Policy)
        builder.addFormDataPart("OSSAccessKeyId", mOssSignBean!!.AccessId)
        builder.addFormDataPart("signature", mOssSignBean!!.Signature)
        builder.addFormDataPart("file", key, RequestBody.create(CONTENT_TYPE, file))

        val url = mOssSignBean!!.Host

        val request = Request.Builder().url(url)
                .post(builder.build())
                .build()

        // With 3 images, after the first removal the size is 2, giving 1; the last upload gives 3.
        val picIndex = totalPicCount - mPicPath.size
        mView.onShowTip("正在上传第" + picIndex + "张图片")

        // Each upload starts only after the previous one's callback, so images go strictly in
        // order.
        OkNetCore.newInstance().postOssPic(mOssSignBean, imageInfo.path, object : RequestCallBack<Any>() {
            override fun onSuccess(t: Any?, msg: String) {
                imageInfo.apply {
                    domain = mOssSignBean!!.OssUrlDomain
                    // Uses the key computed above for this file, captured by the callback.
                    this.key = key
                }
                mImageList.add(imageInfo)
                uploadPic2Oss()
            }

            override fun onFailure(code: Int, msg: String) {
                // A failed picture is reported and left out of mImageList, and the loop moves on.
                mView.context.runOnUiThread { DialogJst.showError(mView.context, msg, 2) }
                uploadPic2Oss()
            }
        })
    }

    /***
     * mPicPath -待上传的图片，调用prepareUpload方法 -通过调用uploadPic2Oss方法上传
     */
    fun startUploadPics(list: ArrayList<ImageInfo.Image>) {
        // Clearing the flag lets a presenter that was stopped start a new run.
        mStopFlag = false
        mPicPath.clear()
        mPicPath.addAll(list)
        mTotalCount = mPicPath.size
        mImageList.clear()
        prepareUpload()
    }

    /**
     * 上传完成之后提交图片
     */
    internal fun submitPics() {
        // Runs on the Activity's UI thread, where the view callbacks are invoked.
        mView.context.runOnUiThread {
            // If every upload failed the list is empty, and the run ends as failed.
            if (mStopFlag) {
                return@runOnUiThread
            }
            if (!mImageList.isEmpty()) {
                mView.onUploadLoopComplete(true, mImageList)
            } else {
                mView.onUploadLoopComplete(false, null)
            }
        }
    }

    /**
     * 多次调用重置数据
     */
    private fun doRest() {
        mPicPath.clear()
        mImageList.clear()
    }


    /**
     * The view must supply an Activity, since it is used for runOnUiThread and error dialogs.
     */
    interface IUploadPicView {
        val context: Activity
        /**
         * 提示信息
         */
        fun onShowTip(desc: String)

        /**
         * 上传结束
         *
         */
        fun onUploadLoopComplete(success: Boolean, images: List<ImageInfo.Image>?)

        /**
         * 上传开始
         */
        fun onUploadLoopStart()
    }
}
