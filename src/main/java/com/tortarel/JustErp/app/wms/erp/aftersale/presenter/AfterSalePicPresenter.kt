/*
 * Uploads local image files one at a time to a storage host, using a signature fetched from the
 * server, and then records the uploaded keys against an order. startUploadPics resets state and
 * requests the signature. On success, uploadPic2Oss takes the first path, posts it as a multipart
 * form, and calls itself again from the network callback until no paths remain. submitAfterPics
 * then sends the order id with a JSON array of domain/key pairs. stop sets a flag that each step
 * checks. The view is told when a run starts, gets a progress tip per file, and gets one
 * completion result.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.presenter

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.lib.logic.model.ImageInfo
import com.tortarel.JustErp.lib.logic.model.OssSignBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.SoundUtil
import com.tortarel.JustErp.lib.utils.CommonUtil

import java.io.File
import java.io.IOException

import net.jaltador.small.Small

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class AfterSalePicPresenter(mView: IUploadPicView) {
    private val mView = mView
    /**
     * Checked before each upload and before and after the final submit. Once set, the loop ends
     * quietly and no success is reported.
     */
    private var mStopFlag = false
    private var mOssSignBean: OssSignBean? = null
    private var mTotalCount = 0
    private val mPicPath = ArrayList<String>()
    private var mOrderId = ""
    /**
     * Fixed when the signature arrives; progress tips are computed from it.
     */
    private var totalPicCount = 0

    fun stop() {
        mStopFlag = true
        // Failure is reported at once. A request already in flight still finishes, but the next
        // step returns early.
        mView.onUploadLoopComplete(false)
    }

    private val CONTENT_TYPE = MediaType.parse("image/jpeg")
    private val mImageList = mutableListOf<ImageInfo.Image>()


    private fun prepareUpload() {
        JustRequestUtil.post(mView.getContext(), "/mobile/service/order/order.aspx", "GetOssSignature", object : RequestCallBack<OssSignBean>() {
            override fun onSuccess(bean: OssSignBean?, msg: String?) {
                // One signature is reused for every file in the run.
                mOssSignBean = bean
                totalPicCount = mPicPath.size
                uploadPic2Oss()
            }

            override fun onFailure(code: Int, msg: String?) {
                DialogJst.showError(mView.getContext(), msg, 2)
                mView.onUploadLoopComplete(false)
            }
        })
    }

    private fun uploadPic2Oss() {
        if (mStopFlag) {
            return
        }
        if (CommonUtil.isEmptyList(mPicPath)) {
            submitAfterPics()
            return
        }
        // removeAt(0) uploads files in list order and shrinks the list, which is what ends the
        // loop.
        val path = mPicPath.removeAt(0)
        val file = File(path)
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        // The key is the signature's Dir plus the file name, so two files with the same name in
        // one run get the same key.
        val key: String = mOssSignBean!!.Dir + file.name
        builder.addFormDataPart("key", key)
        builder.addFormDataPart("Policy", mOssSignBean!!.Policy)

        builder.addFormDataPart("OSSAccessKeyId", mOssSignBean!!.AccessId)
        builder.addFormDataPart("signature", mOssSignBean!!.Signature)
        // Each file part is labelled image/jpeg, whatever the file actually holds.
        builder.addFormDataPart("file", key, RequestBody.create(CONTENT_TYPE, file))


        val url = mOssSignBean!!.Host

        val httpRequest: Request = Request.Builder()
                .url(url)
                .post(builder.build())
                .build()

        // With 3 files, the first tip runs after its removal leaves 2 paths, so it shows 1; the
        // last shows 3.
        mView.onShowTip("正在上传第${totalPicCount - mPicPath.size}张图片")
        // The callbacks run on an OkHttp background thread, which is why UI work below is posted
        // with runOnUiThread.
        OkNetCore.newInstance().client.newCall(httpRequest).enqueue(object : Callback {
            // A failed upload is reported and records no key, and the loop moves to the next file
            // or submits.
            override fun onFailure(call: Call, e: IOException) {
                mView.getContext().runOnUiThread { DialogJst.showError(mView.getContext(), e.message, 2) }
                uploadPic2Oss()
            }

            // Only a success status records the key.
            override fun onResponse(call: Call, response: Response) {
                val success = response.isSuccessful
                // Only the status is needed, so the body is closed right away to release the
                // connection.
                response.close()
                if (success) {
                    val image: ImageInfo.Image = ImageInfo.Image()
                    image.domain = mOssSignBean!!.OssUrlDomain
                    image.key = key
                    mImageList.add(image)
                }

                uploadPic2Oss()
            }

        })


    }

    /**
     * Every field the loop uses is reset here, and the order id is set before the signature
     * request starts the loop.
     */
    fun startUploadPics(orderId: String, list: ArrayList<String>) {
        mStopFlag = false
        mPicPath.clear()
        mPicPath.addAll(list)
        mTotalCount = mPicPath.size
        mImageList.clear()
        mView.onUploadLoopStart()
        mOrderId = orderId
        prepareUpload()
    }

    interface IUploadPicView {
        fun onUploadLoopStart()
        fun onUploadLoopComplete(success: Boolean)
        fun onNext()
        fun getContext(): ErpBaseActivity
        fun onShowTip(desc: String)
    }

    private fun submitAfterPics() {
        if (mStopFlag) {
            return
        }
        // If no upload recorded a key, nothing is sent to the server and the run ends as failed.
        if (mImageList.isNullOrEmpty()) {
            mView.getContext().runOnUiThread { mView.onUploadLoopComplete(false) }
            return
        }
        // The server receives the parameters in this order: the order id, then the image array as
        // a JSON string, for example [{"domain":"...","key":"..."}].
        val execParams = mutableListOf<Any?>()
        execParams.add(mOrderId)
        val images = JSONArray()
        for (i in mImageList) {
            val image = JSONObject()
            image["domain"] = i.domain
            image["key"] = i.key
            images.add(image)
        }
        execParams.add(images.toJSONString())
        JustRequestUtil.post(Small.getContext(), "/mobile/service/aftersale/api.aspx", "SetAsImg", execParams, object : RequestCallBack<Any>() {
            override fun onSuccess(bean: Any?, msg: String?) {
                // A stop that arrives while the submit is in flight suppresses the success toast,
                // the sound and the completion callback.
                if (mStopFlag) {
                    return
                }
                mView.getContext().showToast("上传成功")
                mView.onUploadLoopComplete(true)
                SoundUtil.getInstance().playEnd()
                doRest()
            }

            override fun onFailure(code: Int, msg: String?) {
                DialogJst.showError(mView.getContext(), msg, 2)
                mView.onUploadLoopComplete(false)
                doRest()
            }

        })

    }

    /**
     * Runs after either result from the submit, so the lists are empty until the next
     * startUploadPics.
     */
    private fun doRest() {
        mPicPath.clear()
        mImageList.clear()
    }

}
