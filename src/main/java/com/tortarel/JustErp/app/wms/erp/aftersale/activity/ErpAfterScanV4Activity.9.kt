package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.aftersale.dialog.AsOpeartePop
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressConfigRespBean
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSaveGoodsReqBean
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSaveGoodsRespBean
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSearchRespBean
import com.tortarel.JustErp.app.wms.erp.aftersale.presenter.AfterSalePicPresenter
import com.tortarel.JustErp.common.ui.commonpop.CommonMenuPop
import com.tortarel.JustErp.common.ui.commonpop.CommonPopItemBean
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.SoundUtil
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import java.util.LinkedList

class ErpAfterScanV4Activity : ErpBaseActivity(), View.OnClickListener, TextView.OnEditorActionListener, AfterSalePicPresenter.IUploadPicView {
    private val CODE_L_ID = 1
    private val CODE_MOBILE = 2
    private val CODE_RECEIVER_NAME = 3
    private val CODE_BUYER_ID = 4
    private val CODE_SO_ID = 5
    private val CODE_O_ID = 6
    private val CODE_L_INTERNATIONAL_ID = 7
    private val CODE_AS_ID = 8


    /**
     * One of the CODE_* values, set from the menu pick. It decides how the input text is searched.
     */
    private var mSearchType: Int = CODE_L_ID
    lateinit var mEtExpressId: EditText
    private lateinit var mTvKeyType: TextView
    private lateinit var mTvPromptMsg: TextView
    private var mMenuPop: CommonMenuPop ?= null

    /** 售后单操作面板*/
    private var mOperatePop: AsOpeartePop ?= null

    /**被禁用的操作 */
    private var disabledActionList = ArrayList<String>()

    /** 售后问题 */
    private var asQuestionList: Array<String> = arrayOf()

    private var mExpressConfig: ExpressConfigRespBean ?= null

    private fun getConfig() {
        JustRequestUtil.postWebapi(mBaseContext, "/webapi/afterSaleApi/scanning/init/config", object : DataListener<ExpressConfigRespBean>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<ExpressConfigRespBean>) {
                // On a non-zero code mExpressConfig keeps its previous value, which starts as
                // null, and no message is shown.
                if (response.code == 0) {
                    mExpressConfig = response.data
                }
            }

            override fun onFailure(eventId: Int, response: BaseResponse<ExpressConfigRespBean>) {
                DialogJst.showError(this@ErpAfterScanV4Activity, response.msg, 3)
                setFocusAndSetText(mEtExpressId, "")
            }
        })
    }

    private var isConfirming = false
    /**
     * Every reply clears isConfirming except onFailure and a confirm-dialog OK, where the flag
     * stays as it was until the retried call answers.
     */
    fun commitInner(reqBean: ExpressSaveGoodsReqBean) {
        JustRequestUtil.postWebapi(mBaseContext, "/webapi/afterSaleApi/scanning/save/goods", BaseReqBean(reqBean), object : DataListener<ExpressSaveGoodsRespBean>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<ExpressSaveGoodsRespBean>) {
                playEnd()
                mTvPromptMsg.text = ""
                isConfirming = false
                if (response.code == 0) {
                    // The toast prefers the top-level msg. data.message is shown only when msg is
                    // empty.
                    if( response.data.success ){
                        //提示信息
                        if (StringUtil.isNotEmpty(response.msg)) {
                            showToast(response.msg)
                        } else {
                            if( response.data != null  && StringUtil.isNotEmpty(response.data.message) ){
                                showToast(response.data.message)
                            }
                        }
                        speak("确认收货成功")
                        // lastAsId comes from the save reply, so pictures are uploaded only after
                        // a successful save. The form is reset after printing is started.
                        uploadPics(response.data.lastAsId)
                        printSkuInfo(response.data.printData)
                        resetValue()
                    }else{
                        // This messageCode is the only one that asks the user first. OK re-sends
                        // the same reqBean with isConfirm set to true. Any other button clears
                        // isConfirming and empties the input, so the pending save is dropped.
                        if(response.data.messageCode == 230628){
                            // 需要用户确认后再次提交
                            DialogJst.sendConfrimMessage(this@ErpAfterScanV4Activity, response.data.message, object : DialogJst.OnActionListener {
                                override fun onClick(v: View?) {
                                    when(v!!.id){
                                        R.id.ll_ok->{
                                            reqBean.isConfirm = true
                                            commitInner(reqBean)
                                            DialogJst.dismiss()
                                        }
                                        else -> {
                                            DialogJst.dismiss()
                                            isConfirming = false
                                            setFocusAndSetText(mEtExpressId, "")
                                        }
                                    }
                                }
                            })
                        }else{
                            DialogJst.showError(this@ErpAfterScanV4Activity, response.data.message, 3 )
                        }
                    }
                } else {
                    DialogJst.showError(this@ErpAfterScanV4Activity, response.msg, 3)
                }
            }
            override fun onFailure(eventId: Int, response: BaseResponse<ExpressSaveGoodsRespBean>) {
                DialogJst.showError(this@ErpAfterScanV4Activity, response.msg, 3)
            }
        })
    }

    private var mPackts: ArrayList<ExpressSearchRespBean> = arrayListOf()
    private var mActiveExpressPackage: ExpressSearchRespBean? = null

    /**
     * Collects the items of every loaded package into one flat list. Null entries are skipped.
     */
    private fun getPrintSkuInfo(): ArrayList<ExpressSearchRespBean.SkuItemBean>{
        val result: ArrayList<ExpressSearchRespBean.SkuItemBean> = arrayListOf()
        for( packet in mPackts ){
            packet.items?.forEach { i ->
                if(i!=null) result.add(i)           //ERP会有 item == null 的情况
            }
        }
        return result
    }

    /**
     * Returns at once when printData is null or empty. Nothing prints unless the "new" after-sale
     * tag setting is on and either auto-print-on-scan is checked or a custom quantity is filled
     * in.
     */
    private fun printSkuInfo(printData: List<ExpressSaveGoodsRespBean.PrintDataBean>? = null) {
        printData.let {
            if( it.isNullOrEmpty() ) return
            //勾选了售后-扫描售后完自动打印吊标
            val isNew =JustSP.get().getBoolean(SpConstant.AFTERSALE_BTH_PRINT_NEW)
            if(isNew){
                val customNum = JustSP.get().getString("aftersale_bthprint_custom_num")
                //勾选了扫描单据时自动打印吊牌
                if(JustSP.get().getBoolean(SpConstant.AFTERSALE_BTHPRINT_FLOW_AS) ||
                    //或填写了自定义数量
                    !StringUtil.isEmpty(customNum)) {
                    val ptId = JustSP.get().getString( QrSettingBean.getKeyTemplateId("售后-吊牌条码"))
                    val brandId = JustSP.get().getString( QrSettingBean.getKeyBrandId("售后-吊牌条码"))
                    val modelId = JustSP.get().getString( QrSettingBean.getKeyModelId("售后-吊牌条码"))
                    // All three template settings for "售后-吊牌条码" are required. If any is empty, the
                    // user is sent to print settings and nothing is printed.
                    if(StringUtil.isEmpty(ptId)||StringUtil.isEmpty(brandId)||StringUtil.isEmpty(modelId)  ){
                        showLongToast("请配置售后打印模版")
                        RouterUtil.gotoPrintSetting(this)
                        return
                    }

                    val data = JSONObject()
                    data["ptId"] = StringUtil.toInt(ptId)
                    data["factoryId"] = StringUtil.toInt(brandId)
                    data["deviceId"] = modelId
                    data["copies"] = "1"
                    data["stype"] = "售后-吊牌条码"
                    val array = JSONArray()
                    for( temp in it) {
                        val o = JSONObject()
                        // The same SKU is sent under both key spellings, sku_id and skuId.
                        o["sku_id"] = temp.skuId
                        o["skuId"] = temp.skuId
                        o["i_id"] = temp.iId
                        o["as_id"] = temp.asId
                        // Quantity rule: auto-print-on-scan uses the item's qty. Otherwise an
                        // integer custom number wins. For example, with the flag off and customNum
                        // "3", every line prints 3 copies. A non-integer customNum falls back to
                        // qty.
                        o["qty"] = (if( JustSP.get().getBoolean(SpConstant.AFTERSALE_BTHPRINT_FLOW_AS) ) temp.qty
                                    else if(StringUtil.isInt(customNum)) customNum
                                    else temp.qty)
                        o["i_id"] = temp.iId

                        array.add(o)
                    }
                    data["skuIds"] = array
                    val params: MutableList<Any> = LinkedList()
                    params.add(data.toJSONString())

                    JustRequestUtil.post(this, "/app/wms/print/ExpressPrint.aspx#isAllowReturnValue=true","GetPdaPrintCmd",  params,object : RequestCallBack<Any>() {
                        override fun onSuccess(data: Any?, msg: String?) {
                            // A null or empty result counts as failure. The server msg is shown
                            // when present, otherwise a fixed hint.
                            if( data == null || StringUtil.isEmpty(data.toString() )  ){
                                showToast( if(StringUtil.isEmpty(msg)) "获取打印指令失败，请稍后再试" else msg)
                            }else {
                                // The reply is a JSON array of objects. Each PrintCmd is
                                // Base64-decoded when IsBase64Data is true, and the commands are
                                // printed in array order.
                                val printdata = JSON.parseArray(data.toString())
                                val datas = ArrayList<String>()
                                for (i in 0 until printdata.size) {
                                    val obj = printdata.getJSONObject(i)
                                    var cmd = obj.getString("PrintCmd")
                                    val baseIsBase64 = StringUtil.getBooleanValue(obj, "IsBase64Data")
                                    if (baseIsBase64) {
                                        cmd = StringUtil.decodeBase64(cmd)
                                    }
                                    datas.add(cmd)
                                }
                                this@ErpAfterScanV4Activity.print(datas)
                            }
                        }

                        override fun onFailure(code: Int, msg: String) {
                            DialogJst.showError(this@ErpAfterScanV4Activity, msg, 3)
                        }
                    })
                }

            }
        }
    }

    /**
     * skuids is sent only when packages are loaded, so the SKU list can tell the current goods
     * apart. The result arrives under request code 105.
     */
    private fun doSelectSku() {
        val data = Bundle()
        if (mPackts.size > 0) {
            val skuList: ArrayList<String> = ArrayList()
            mPackts.forEach { packet ->
                packet.items.forEach {
                    skuList.add(it.skuId)
                }
            }
            data.putStringArrayList("skuids", skuList)
        }
        data.putString("from", "afterscan")
        RouterUtil.startActivityForResult(this, "/mobile/skulist", data, 105)
    }

    private fun doScanExp() {
        RouterUtil.gotoZxing(mBaseActivity, 7)
    }

    private fun doModifyExp() {
        setFocus(mEtExpressId)
    }

    private fun getDefaultSetting(){
        JustRequestUtil.post(this@ErpAfterScanV4Activity, "/app/wms/aftersale/scaning.aspx", "GetDefaultSetting", object : RequestCallBack<JSONObject>() {
            override fun onSuccess(result: JSONObject?, msg: String?) {
                if (result != null) {
                    if( result.containsKey("disabledAction")) {
                        // Actions are appended without clearing the list, and null entries are
                        // dropped.
                        val temp = result.getObject("disabledAction", Array<String>::class.java)
                        for (action in temp) {
                            if (action != null) {
                                disabledActionList.add(action)
                            }
                        }
                    }
                    asQuestionList = result.getObject("question", asQuestionList.javaClass)
                }
            }
            // Failures are ignored, so the disabled actions and questions keep their earlier
            // values, which start out empty.
            override fun onFailure(code: Int, msg: String) {}
        })

    }

    private fun showMenuPop(anchor: View) {
        val data = ArrayList<CommonPopItemBean>()
        data.add(CommonPopItemBean(CODE_L_ID, "快递单号"))
        data.add(CommonPopItemBean(CODE_MOBILE, "手机号"))
        data.add(CommonPopItemBean(CODE_RECEIVER_NAME, "收件人"))
        data.add(CommonPopItemBean(CODE_BUYER_ID, "买家账号"))
        data.add(CommonPopItemBean(CODE_SO_ID, "线上订单号"))
        data.add(CommonPopItemBean(CODE_O_ID, "内部订单号"))
        data.add(CommonPopItemBean(CODE_AS_ID, "售后单号"))
        // The international number option is offered only when IsCb is set, so
        // CODE_L_INTERNATIONAL_ID is not otherwise selectable.
        if (WmsConfig.getInstance().getConfig().IsCb)
            data.add(CommonPopItemBean(CODE_L_INTERNATIONAL_ID, "国际单号"))
        // The pop is built once, but its data and listener are replaced on every show, so the IsCb
        // check is re-read each time.
        if (mMenuPop == null) {
            mMenuPop = CommonMenuPop(this, 1L, CODE_L_ID)
        }
        mMenuPop!!.setData(data)
        mMenuPop!!.setOnPopItemClickedListener(object : CommonMenuPop.onPopItemClickListener {
            override fun onPopItemClick(position: Int, id: Int, item: CommonPopItemBean) {
                // Changing the key type clears the input so that an old value is not searched
                // under the new type.
                mSearchType = id
                mTvKeyType.text = item.title
                setFocusAndSetText(mEtExpressId, "")
            }
        })
        mMenuPop!!.showAsDropDown(anchor)
    }

    private fun showOperatePop(anchor: View){
        if (mOperatePop == null) {
            mOperatePop = AsOpeartePop(this)
        }
        mOperatePop!!.setOnPopItemClickedListener(object : AsOpeartePop.onPopItemClickListener {
            override fun onPopItemClick(position: Int, id: Int) {
                when (id) {
                    17 ->  {//刷新
                        resetValue()
                        SoundUtil.getInstance().playEnd()
                    }
                    // Needs an active after-sale order first. The result arrives under request
                    // code 205, which separates it from the 105 used by doSelectSku.
                    34 -> {//选择更多商品
                        if (mActiveExpressPackage == null) {
                            showToast("请选择售后单！")
                            return
                        }
                        val data = Bundle()
                        data.putString("from", "afterscan" )
                        RouterUtil.startActivityForResult(
                            this@ErpAfterScanV4Activity, "/mobile/skulist", data, 205)
                    }
                }
            }
        })
        mOperatePop!!.showTop(anchor)
    }
}
