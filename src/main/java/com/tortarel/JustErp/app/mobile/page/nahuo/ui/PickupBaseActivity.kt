/*
 * Base activity for pickup screens that prints barcode labels and uploads pictures. Printing
 * starts from a PrintChooseDialog: when isBth is true, createPrintWave asks the server for a print
 * batch and printByBatchId or printJit fetch its print commands for printByBth; otherwise
 * printCloud sends the codes or filters to the cloud print endpoint. Pictures are driven by
 * EventBus: a PicAddEvent tagged with this instance's identity hash opens the picker, and request
 * code 188 in onActivityResult hands the chosen files to PicUploadPresenter. The presenter reports
 * back through the IUploadPicView callbacks, whose final step appends URLs to mPics and posts a
 * PicChooseEvent. The EventBus registration made in onCreate is undone in onDestroy.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.LoadDetailEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PicAddEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PicChooseEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.model.event.PicRemoveEvent
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.adapter.PicAdapter
import com.tortarel.JustErp.app.mobile.page.nahuo.ui.dialog.PrintChooseDialog
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.PrintWaveResp
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.ImageInfo
import com.tortarel.JustErp.lib.logic.model.OssConfigBean
import com.tortarel.JustErp.lib.logic.model.PrintCloudResult
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean
import com.tortarel.JustErp.lib.logic.presenters.PicUploadPresenter
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.JustErp.lib.utils.PictureSelectorHelper
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import java.util.LinkedList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements IUploadPicView so the presenter created in initPicUpload can show progress and
 * deliver results back here; subclasses use printSn, printAllWaitSku, printJit and cleanPics.
 */
open class PickupBaseActivity: MobileBaseActivity(), PicUploadPresenter.IUploadPicView {

    /**
     * Must be initialised with this activity (done in initPicUpload) before choosePic is called
     * from handAddPicEvent.
     */
    private val mPicPickHelper = PictureSelectorHelper.getInstance()
    /**
     * Assigned once in onCreate; onActivityResult dereferences it with !!, so it relies on
     * onCreate having run first.
     */
    private var mPicUploadPresenter: PicUploadPresenter? = null
    /**
     * Created lazily by onUploadLoopStart and reused for every later upload loop.
     */
    private var mPd: ProgressDialog? = null
    /**
     * URLs of uploaded pictures for this screen; its size limits how many more the picker may
     * select, and the same list instance is sent inside PicChooseEvent.
     */
    private var mPics: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter and picker are set up before registering, so event handlers never see an
        // uninitialised helper.
        initPicUpload()
        EventBus.getDefault().register(this)
    }

    private fun initPicUpload(){
        mPicPickHelper.init(this)
        // The signature request sent to the presenter's OSS path carries only the company id read
        // from JustSP.
        val p = JSONObject()
        p["coId"] = JustSP.get().coid
        mPicUploadPresenter = PicUploadPresenter(
            this,
            OssConfigBean("/gyl/api/goods/inneropen/oss/getTmpDirSignature", p)
        )
    }

    //打印按条码打印
    protected fun printSn(snList: List<String>){
        // The dialog's boolean picks the path; snList is forwarded unchanged either way.
        PrintChooseDialog(this@PickupBaseActivity, object: PrintChooseDialog.OnConfirmListener{
            override fun onConfirm(isBth: Boolean) {
                if (isBth){
                    createPrintWave(snList = snList)
                }else{
                    printCloud(snList = snList)
                }
            }
        }).show()
    }

    /**
     * 打印所有未打印条码
     */
    protected fun printAllWaitSku(stallId: String, supplierCoId: String, supplierId: String){
        // No codes are passed here, only the three filter ids, and both paths add onlyUnPrint so
        // the server selects the not-yet-printed codes itself.
        PrintChooseDialog(this@PickupBaseActivity, object : PrintChooseDialog.OnConfirmListener{
            override fun onConfirm(isBth: Boolean) {
                if (isBth){
                    createPrintWave(stallId = stallId, supplierCoId = supplierCoId, supplierId = supplierId)
                }else{
                    printCloud(stallId = stallId, supplierCoId = supplierCoId, supplierId = supplierId)
                }
            }
        }).show()
    }

    private fun printCloud(
        snList: List<String>? = null,
        stallId: String? = null,
        supplierCoId: String? = null,
        supplierId: String? = null
    ){
        // Either snList is sent alone, or the three ids plus onlyUnPrint are sent; when snList is
        // non-null the ids are ignored.
        val params = JSONObject()
        if (snList != null){
            params["skuSns"] = snList
        }else{
            params["stallId"] = stallId
            params["supplierCoId"] = supplierCoId
            params["supplierId"] = supplierId
            params["onlyUnPrint"] = true
        }
        JustRequestUtil.postWebapi(
            this,
            "/webapi/WmsApi/PDAP2DSkuSn/PrintCloud",
            params,
            object : DataListener<PrintCloudResult>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<PrintCloudResult>) {
                    // A transport success without data, or with data.success false, is routed to
                    // onFailure so every failure ends in the same error dialog.
                    if (response.isSuccess && response.hasData() && response.data.success){
                        showToast("请求成功，请等待打印")
                        //刷新
                        EventBus.getDefault().post(LoadDetailEvent())
                    }else{
                        this.onFailure(eventId, response)
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<PrintCloudResult>
                ) {
                    // An empty server message falls back to a fixed text.
                    DialogJst.showError(this@PickupBaseActivity, if(StringUtil.isEmpty(response.msg)) "数据异常，请稍后再试" else response.msg, 3)
                }

            }
        )
    }

    /**
     * Fetches print commands for the batchId and prints them in one printByBth call after any
     * commands already in list. For example, 2 commands from the normal batch plus 3 returned here
     * give 5 commands, the normal ones first.
     */
    internal fun printJit(batchId: String, list: List<String>? = null){
        val contentArray = ArrayList<String>()
        if (list != null){
            contentArray.addAll(list)
        }
        // Template, brand and model are read from the settings saved under this label type; this
        // method itself does not check them for emptiness.
        val k_j = "拿货JIT标签"
        val templateId = JustSP.get().getString(
            QrSettingBean.getKeyTemplateId(
                k_j
            )
        )
        val brandId = JustSP.get().getString(
            QrSettingBean.getKeyBrandId(
                k_j
            )
        )
        val modelId = JustSP.get().getString(
            QrSettingBean.getKeyModelId(
                k_j
            )
        )
        val params = JSONObject()
        params["stype"] = k_j
        params["ptId"] = StringUtil.toInt(templateId)
        params["factoryId"] = StringUtil.toInt(brandId)
        params["deviceId"] = modelId
        params["copies"] = 1
        params["batchId"] = batchId
        params["startIndex"] = -1
        params["endIndex"] = -1
        params["source"] = "去拿货JIT标签打印"

        // The endpoint takes a list of call arguments; the only argument is the params object
        // serialised as a JSON string, and the method name is GetPdaPrintCmd.
        val cmdList: MutableList<Any?> = LinkedList()
        cmdList.add(params.toJSONString())
        JustRequestUtil.post(
            this,
            "/app/wms/print/ExpressPrint.aspx#isAllowReturnValue=true",
            "GetPdaPrintCmd",
            cmdList,
            object : RequestCallBack<Any?>() {
                override fun onSuccess(data: Any?, msg: String?) {
                    // The response is parsed as a JSON array of objects. Each object's PrintCmd is
                    // base64-decoded when IsBase64Data is true, and the commands are appended in
                    // array order.
                    if (data != null && !StringUtil.isEmpty(data.toString())) {
                        val array = JSON.parseArray(data.toString())
                        for (i in 0 until array.size) {
                            val `object` = array.getJSONObject(i)
                            var temp = `object`.getString("PrintCmd")
                            val base64 = StringUtil.getBooleanValue(
                                `object`,
                                "IsBase64Data"
                            )
                            if (base64) {
                                temp = StringUtil.decodeBase64(temp)
                            }
                            contentArray.add(temp)
                        }
                        // If the array was empty and no list was passed, contentArray is empty and
                        // printByBth does nothing.
                        printByBth(contentArray)
                    } else {
                        showToast(if (StringUtil.isEmpty(msg)) "获取打印指令失败，请稍后再试" else msg)
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    DialogJst.showError(this@PickupBaseActivity, msg, 3)
                }
            })
    }
    /**
     * Requires the normal label settings and then asks the server to build a print batch from
     * explicit codes or from the filters. The response decides whether normal labels, JIT labels
     * or both are fetched.
     */
    protected fun createPrintWave(
        stallId: String? = null,
        supplierCoId: String? = null,
        supplierId: String? = null,
        snList: List<String>? = null
    ){
        val k_p = "拿货标签"
        val templateId = JustSP.get().getString(
            QrSettingBean.getKeyTemplateId(
                k_p
            )
        )
        val brandId = JustSP.get().getString(
            QrSettingBean.getKeyBrandId(
                k_p
            )
        )
        val modelId =
            JustSP.get().getString(QrSettingBean.getKeyModelId(k_p))

        // All three settings must be non-empty. If any one is missing, the user is sent to print
        // settings and no request is made.
        if (StringUtil.isEmpty(templateId) || StringUtil.isEmpty(brandId)
            || StringUtil.isEmpty(modelId)
        ) {
            showLongToast("请配置拿货标签打印模版")
            RouterUtil.gotoPrintSetting(this)
            return
        }
        val params = JSONObject()
        if (snList != null){
            val jsonArray = JSONArray()
            // The codes are copied one by one into a JSONArray.
            snList.forEach { jsonArray.add(it) }
            params["skuSns"] = jsonArray
        }else{
            // Only non-null filters are added, unlike printCloud, which puts all three ids.
            stallId?.let { params["stallId"] = stallId }
            supplierCoId?.let {params["supplierCoId"] = supplierCoId}
            supplierId?.let{params["supplierId"] = supplierId}
            params["onlyUnPrint"] = true
        }
        JustRequestUtil.postWebapi(
            this,
            "/webapi/WmsApi/PDAP2DSkuSn/CreatePrintBatchSkuSn",
            params,
            object : DataListener<PrintWaveResp>(){
                override fun onSuccess(eventId: Int, response: BaseResponse<PrintWaveResp>) {
                    if (response.isSuccess && response.hasData()){
                        // When everything is already printed, an informational dialog is shown and
                        // nothing is fetched.
                        if (response.data.isAllPrinted) {
                            DialogJst.showError(
                                this@PickupBaseActivity,
                                if(!StringUtil.isEmpty(response.msg)) response.msg else "暂无需要打印的条码",
                                2
                            )
                            return
                        }
                        //JIT打印
                        if (response.data.includeSkuBatch()){
                            val k_j = "拿货JIT标签"
                            val templateIdJIT = JustSP.get().getString(
                                QrSettingBean.getKeyTemplateId(
                                    k_j
                                )
                            )
                            val brandIdJIT = JustSP.get().getString(
                                QrSettingBean.getKeyBrandId(
                                    k_j
                                )
                            )
                            val modelIdJIT = JustSP.get().getString(
                                QrSettingBean.getKeyModelId(
                                    k_j
                                )
                            )

                            if (StringUtil.isEmpty(templateIdJIT) || StringUtil.isEmpty(brandIdJIT)
                                || StringUtil.isEmpty(modelIdJIT)
                            ) {
                                showLongToast("请配置拿货JIT标签打印模版")
                                RouterUtil.gotoPrintSetting(this@PickupBaseActivity)
                                return
                            }
                            // With a normal batch too, its commands are fetched first and passed
                            // through the callback to printJit, so both label kinds print
                            // together. Without one, only the JIT batch is printed.
                            if (StringUtil.isNotEmpty(response.data.batchId)){
                                printByBatchId(response.data.batchId, object : OnContinuePrintCallback {
                                    override fun onContinuePrint(list: List<String>) {
                                        printJit(response.data.jitBatchId, list)
                                    }

                                })
                            }else{
                                printJit(response.data.jitBatchId)
                            }
                        }else{
                            // With no JIT part, the normal batch is printed directly; if there is
                            // no batchId, the server message or a fallback text is shown.
                            if (StringUtil.isNotEmpty(response.data.batchId)){
                                printByBatchId(response.data.batchId)
                            }else{
                                DialogJst.showError(
                                    this@PickupBaseActivity,
                                    if(!StringUtil.isEmpty(response.msg)) response.msg else "暂无需要打印的条码",
                                    2
                                )
                            }
                        }
                    }else{
                        this.onFailure(eventId, response)
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<PrintWaveResp>
                ) {
                    DialogJst.showError(this@PickupBaseActivity, if(StringUtil.isEmpty(response.msg)) "数据异常，请稍后再试" else response.msg, 3)
                }

            }
        )
    }

    /**
     * Builds the same request as printJit, but with the normal label settings and a stype taken
     * from QrSettingBean.getSType. It does not recheck the settings; createPrintWave has already
     * checked them.
     */
    private fun printByBatchId(
        batchId: String,
        callback: OnContinuePrintCallback? = null,
    ){
        val k_p = "拿货标签"
        val templateId = JustSP.get().getString(
            QrSettingBean.getKeyTemplateId(
                k_p
            )
        )
        val brandId = JustSP.get().getString(
            QrSettingBean.getKeyBrandId(
                k_p
            )
        )
        val modelId =
            JustSP.get().getString(QrSettingBean.getKeyModelId(k_p))

        val params = JSONObject()
        params["stype"] = QrSettingBean.getSType(k_p)
        params["ptId"] = StringUtil.toInt(templateId)
        params["factoryId"] = StringUtil.toInt(brandId)
        params["deviceId"] = modelId
        params["copies"] = 1
        params["batchId"] = batchId
        params["startIndex"] = -1
        params["endIndex"] = -1
        params["source"] = "去拿货标签打印"

        val list: MutableList<Any?> = LinkedList()
        list.add(params.toJSONString())
        JustRequestUtil.post(
            this,
            "/app/wms/print/ExpressPrint.aspx#isAllowReturnValue=true",
            "GetPdaPrintCmd",
            list,
            object : RequestCallBack<Any?>() {
                override fun onSuccess(data: Any?, msg: String?) {
                    if (data != null && !StringUtil.isEmpty(data.toString())) {
                        val array = JSON.parseArray(data.toString())
                        val contentArray: MutableList<String> = ArrayList()
                        for (i in 0 until array.size) {
                            val `object` = array.getJSONObject(i)
                            var temp = `object`.getString("PrintCmd")
                            val base64 = StringUtil.getBooleanValue(
                                `object`,
                                "IsBase64Data"
                            )
                            if (base64) {
                                temp = StringUtil.decodeBase64(temp)
                            }
                            contentArray.add(temp)
                        }
                        // Without a callback the commands print at once. With one, they are handed
                        // on so the caller can add more commands before printing.
                        if (callback == null){
                            printByBth(contentArray)
                        }else{
                            callback.onContinuePrint(contentArray)
                        }
                    } else {
                        showToast(if (StringUtil.isEmpty(msg)) "获取打印指令失败，请稍后再试" else msg)
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    DialogJst.showError(
                        this@PickupBaseActivity,
                        msg,
                        3
                    )
                }
            })
    }

    /**
     * Lets printByBatchId pass its fetched commands to a follow-up step instead of printing them.
     */
    interface OnContinuePrintCallback{
        fun onContinuePrint(list: List<String>)
    }

    protected fun printByBth(cmd: List<String>){
        // An empty command list is skipped entirely: no refresh event is posted and nothing is
        // printed.
        if (cmd.isNotEmpty()){
            //刷新
            EventBus.getDefault().post(LoadDetailEvent())
            print(cmd)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handAddPicEvent(event: PicAddEvent) {
        // Events are tagged with an activity's identity hash, so events meant for another
        // instance's picture list are ignored here.
        if (!StringUtil.equals(event.tag, System.identityHashCode(this@PickupBaseActivity).toString())) return
        // Only the remaining slots can be picked; for example, with a maximum of 9 and 4 stored
        // URLs the picker allows 5.
        val remainSize = PicAdapter.PIC_MAX_NUM - mPics.size
        mPicPickHelper.choosePic(this, remainSize)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handPicRemoveEvent(event: PicRemoveEvent) {
        if (!StringUtil.equals(event.tag, System.identityHashCode(this@PickupBaseActivity).toString())) return
        // Removes the first matching URL; a null url is ignored.
        event.url?.let { mPics.remove(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops events reaching a destroyed activity; the URL list is then emptied.
        EventBus.getDefault().unregister(this)
        mPics.clear()
    }

    /**
     * Lets subclasses reset the picture list without destroying the activity.
     */
    fun cleanPics() {
        mPics.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // request code of the picture chooser
            188 -> {
                // A null or empty selection returns without starting an upload.
                val localMediaList = PictureSelector.obtainMultipleResult(data)
                if (CommonUtil.isEmptyList(localMediaList)) return
                val images = ArrayList<ImageInfo.Image>()
                // Each selected file becomes an image keyed by its media id string, with its local
                // path.
                for (localMedia in localMediaList) {
                    images.add(
                        ImageInfo.Image(
                            localMedia.id.toString(),
                            localMedia.path
                        )
                    )
                }
                mPicUploadPresenter!!.startUploadPics(images)
            }
            else -> {}
        }
    }

    /**
     * Gives the presenter this activity as its context.
     */
    override val context: Activity get() {
        return this
    }

    /**
     * The dialog is reused across uploads, and its message is reset on each start.
     */
    override fun onUploadLoopStart() {
        if (mPd == null) {
            mPd = ProgressDialog(this@PickupBaseActivity)
            mPd?.setCanceledOnTouchOutside(false)
        }
        mPd?.setMessage("开始上传")
        if (!mPd?.isShowing!!) {
            mPd?.show()
        }
    }

    /**
     * Progress text is shown only if the dialog has already been created.
     */
    override fun onShowTip(desc: String) {
        mPd?.setMessage(desc)
    }

    override fun onUploadLoopComplete(
        success: Boolean,
        images: List<ImageInfo.Image>?
    ) {
        // The dialog is closed whether or not the upload succeeded.
        mPd?.dismiss()
        // Only a successful loop with images changes mPics; a failure leaves the list as it was
        // and posts nothing.
        if (success && CommonUtil.isNotEmptyList(images)) {
            for (image in images!!){
                // Each stored URL is the image domain followed by its key.
                mPics.add(image.domain + image.key)
            }
            // The whole accumulated list is posted, tagged with this instance's identity hash so
            // only the matching picture view takes it.
            EventBus.getDefault().post(
                PicChooseEvent(
                    System.identityHashCode(this@PickupBaseActivity).toString(),
                    mPics
                )
            )
        }
    }
}
