/*
 * Uploads a list of local pictures one at a time for an after-sale order and then records them
 * with the server. Each step starts the next one from its callback: a token request for the head
 * of the queue, a Qiniu upload through QnUploadHelper, then a content check, and then a loop back
 * to the token request. When the queue is empty, the collected keys are posted with the order id.
 * All steps share mPicPath, mPicUrls and mStopFlag, and startUploadPics must be called first to
 * fill them.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.presenter

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.common.util.DebugLog
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.SoundUtil
import com.tortarel.JustErp.lib.utils.QnUploadHelper
import com.tortarel.JustErp.lib.utils.model.CheckPicResultModel
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UploadOptions

import java.text.DecimalFormat

import net.jaltador.small.Small

class AfterSalePicPresenter_old(private val mView: IUploadPicView) {


    /**
     * Read only at the start of getAccessableToken, so stop() takes effect before the next picture
     * and does not abort an upload already in flight.
     */
    private var mStopFlag = false
    /**
     * Queue size when the loop starts. Progress is shown as mTotalCount - mPicPath.size; for
     * example, with 3 pictures and 2 still queued, the tip reads picture 1.
     */
    private var mTotalCount = 0
    /**
     * Pending local paths, consumed from index 0, one per loop step.
     */
    private val mPicPath = ArrayList<String>()
    /**
     * Keys returned by successful uploads, in upload order, and sent by submitAfterPics.
     */
    private val mPicUrls = ArrayList<String>();
    private var mOrderId: String = "";

    /**
     * Maps check-result labels to display text. It is filled once from init.
     */
    private var lableMap = mutableMapOf<String, String>();

    init {
        initMap();
    }

    fun stop() {
        mStopFlag = true;
        mView.onUploadLoopComplete(false);
    }

    /**
     * Clears both lists and the stop flag before starting. orderId must be stored here because
     * submitAfterPics reads mOrderId at the end of the loop.
     */
    fun startUploadPics(domain: String, orderId: String, list: ArrayList<String>) {
        mStopFlag = false;
        mPicPath.clear();
        mPicPath.addAll(list);
        mTotalCount = mPicPath.size;
        mPicUrls.clear();
        mView.onUploadLoopStart();
        mOrderId = orderId;
        getAccessableToken(domain);
    }


    private fun getAccessableToken(domain: String) {
        if (mStopFlag) return;
        // With nothing queued and a blank domain, the loop ends without submitting and without a
        // completion callback.
        if (mPicPath.isEmpty() && StringUtil.isEmpty(domain)) return;
        if (mPicPath.isEmpty()) {
            submitAfterPics(domain);
            return;
        }
        // The head is removed before the request, so the progress counter already counts this
        // picture while it uploads.
        val path = mPicPath[0];
        mPicPath.removeAt(0);
        val list = ArrayList<Any>();
        list.add(path);
        JustRequestUtil.post(Small.getContext(),
            "/mobile/service/aftersale/api.aspx",
            "GetToKen",
            list,
            GetTokenCallback(path))
    }

    inner class GetTokenCallback(private val path: String) : RequestCallBack<Any>() {
        override fun onSuccess(data: Any?, msg: String?) {
            val `object` = JSONObject.parseObject(data?.toString());
            // All three fields are required. The domain returned here replaces the caller's domain
            // for the check and the final submission.
            if (`object`.containsKey("key")
                && `object`.containsKey("token")
                && `object`.containsKey("domain")
            ) {
                val key = `object`.getString("key")
                val token = `object`.getString("token")
                val domain = `object`.getString("domain")
                uploadPicToQn(path, key, token, domain);
            }
        }

        override fun onFailure(errorCode: Int, msg: String?) {
            DialogJst.showError(mView.getContext(), msg, 2)
            mView.onUploadLoopComplete(false);
        }
    }

    /**
     * On success this continues to the content check, so at most one picture is processed at a
     * time.
     */
    fun uploadPicToQn(path: String, key: String, token: String, domain: String) {
        QnUploadHelper.uploadPic(path,
            key,
            token,
            object : QnUploadHelper.UploadCallBack {
                override fun success(url: String) {
                    mPicUrls.add(url);
                    mView.onShowTip("正在审核图片 ");
                    identityPic(url, domain);
                }

                override fun fail(key: String, info: ResponseInfo) {
                    mView.onUploadLoopComplete(false);
                    mView.getContext().showToast("图片上传失败");
                    // After a failed upload, pictures that were already uploaded are still
                    // submitted, but only when no paths remain queued.
                    if (mPicPath.isEmpty()) {
                        submitAfterPics(domain);
                    }
                }

            },
            genUploadOptions()
        );
    }

    private fun genUploadOptions(): UploadOptions {
        return UploadOptions(null,
            "",
            true,
            { key, percent ->
                DebugLog.d("percent", "" + percent);
                // percent arrives as a fraction. For example, 0.4567 is formatted as "45.67".
                val remainder = DecimalFormat("0.00").format(percent * 100.toDouble());
                val des =
                    "正在上传第" + (mTotalCount - mPicPath.size) + "张图片(" + remainder + "% )"
                mView.onShowTip(des);
            },
            { isCancelled() })
    }

    private fun isCancelled(): Boolean {
        return false;
    }

    /**
     * 请求七牛文件检测
     */
    private fun identityPic(picUrl: String, domain: String) {
        QnUploadHelper.picIdentify(domain + picUrl,
            picUrl,
            object : QnUploadHelper.OnCheckPicResultListener {
                override fun onCheckPicResult(picResultModel: CheckPicResultModel?) {
                    // A null check result counts as a pass. getAccessableToken then either takes
                    // the next path or submits once the queue is empty.
                    if (picResultModel == null || picResultModel.result.suggestion == "pass") {
                        mView.onNext();
                        getAccessableToken(domain);
                        return;
                    }
                    // Any rejection ends the loop. The remaining queued paths stay until the next
                    // startUploadPics clears them.
                    mView.onUploadLoopComplete(false);
                    SoundUtil.getInstance().playAir()
                    val page = picResultModel.result;
                    var message = ""

                    //领导人，暴恐，色情
                    val scenes = page.scenes;

                    // Each later flagged scene overwrites message, so the last flagged one among
                    // politician, terror and pulp decides the text. For example, if terror and
                    // pulp are both flagged, the pulp text is shown.
                    if (scenes.politician.suggestion != "pass") {
                        //您的图片里包含敏感人物
                        val lableStr = getLabelStr(scenes.politician.details)
                        // Shows the mapped text when the label is in lableMap, and otherwise the
                        // raw label. The label is empty when no detail item failed.
                        message = "包含敏感人物(${
                            if (lableMap.containsKey(lableStr)) lableMap[lableStr] else lableStr
                        })";
                    } else {
                        message = "图片异常";
                    }
                    if (scenes.terror.suggestion != "pass") {
                        val lableStr = getLabelStr(scenes.terror.details)
                        message = "包含爆恐情景(${
                            if (lableMap.containsKey(lableStr)) lableMap[lableStr] else lableStr
                        })";
                    }
                    if (scenes.pulp.suggestion != "pass") {
                        val lableStr = getLabelStr(scenes.pulp.details)
                        message = "包含色情内容(${
                            if (lableMap.containsKey(lableStr)) lableMap[lableStr] else lableStr
                        })";
                    }
                    message += "，未能审核通过，请重新选择图片上传"

                    DialogJst.sendShowMessage(mView.getContext(), message)


                }
            });
    }


    /**
     * 提交售后图片
     */
    private fun submitAfterPics(domain: String) {
        // When nothing was uploaded, no request is sent and the view gets no completion callback
        // from this method.
        if (mPicUrls.isEmpty()) {
            return;
        }
        val reqList = ArrayList<Any>();
        reqList.add(mOrderId);
        val jsonArray = JSONArray();
        // Builds one object per uploaded key with the same domain. The serialized array becomes
        // the second argument after the order id.
        for (item in mPicUrls) {
            val obj = JSONObject();
            obj["domain"] = domain;
            obj["key"] = item;
            jsonArray.add(obj);
        }

        val urls = jsonArray.toJSONString();
        reqList.add(urls);
        JustRequestUtil.post(Small.getContext(),
            "/mobile/service/aftersale/api.aspx",
            "SetAsImg",
            reqList,
            object : RequestCallBack<Any>() {
                override fun onSuccess(data: Any?, msg: String?) {
                    mView.getContext().showToast("上传成功")
                    mView.onUploadLoopComplete(true);
                    SoundUtil.getInstance().playEnd()
                    doRest();
                }

                override fun onFailure(errorCode: Int, msg: String?) {
                    DialogJst.showError(mView.getContext(), msg, 2)
                    mView.onUploadLoopComplete(false);
                    doRest();
                }
            });
    }

    /**
     * Runs after either outcome. mTotalCount and mOrderId are left unchanged.
     */
    private fun doRest() {
        mPicPath.clear();
        mPicUrls.clear();
    }

    /**
     * Returns the label of the first item whose suggestion is not "pass". It returns "" for a null
     * list or when every item passes.
     */
    private fun getLabelStr(list: List<CheckPicResultModel.ResultBean.ScenesBean.ItemBean>?): String {
        if (list == null) return "";
        for (item in list) {
            if (item.suggestion != "pass") {
                return item.label;
            }
        }
        return "";

    }

    private fun initMap() {
        lableMap.put("sexy", "性感图片")
        lableMap.put("pulp", "色情图片")
        lableMap.put("bloodiness", "血腥")
        lableMap.put("self_burning", "自焚")
        lableMap.put("beheaded", "斩首类")
        lableMap.put("march_crowed", "人群聚集类")
        lableMap.put("fight_police", "警民冲突")
        lableMap.put("fight_person", "民众肢体接触")
        lableMap.put("illegal_flag", "违规旗帜类")
        lableMap.put("guns", "枪")
        lableMap.put("knives", "刀")
        lableMap.put("special_characters", "特殊字符文字")
        lableMap.put("anime_bloodiness", "动漫血腥类")
        lableMap.put("special_clothing", "特殊着装")
        lableMap.put("anime_knives", "二次元刀")
        lableMap.put("anime_guns", "二次元枪")
    }

    /**
     * onUploadLoopStart fires once per start, and onNext fires after each picture that passes the
     * check. onUploadLoopComplete(false) can come from stop() as well as from any failing step.
     */
    open interface IUploadPicView {
        open fun onUploadLoopStart();
        open fun onUploadLoopComplete(success: Boolean);
        open fun onShowTip(desc: String);
        open fun getContext(): ErpBaseActivity;
        open fun onNext()
    }
}
