/*
 * Reprints a quick-sale label for one SKU. The user types or scans a code into the search box, the
 * SKU info is loaded, and the server is asked for print commands that are then sent to the
 * printer. Pressing Enter in the box and a returned scan both lead to loadSkuInfo, which calls
 * printSku only when it gets a non-null SkuInfo. Printing needs a template, brand and model id
 * saved under the quick-sale purchase setting; if any is empty, the user is sent to print
 * settings. The box is cleared after a successful print or a failed load, so the next code can be
 * scanned.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.RouterUtil
import java.util.LinkedList

/**
 * Func:快销标签补打
 */
class ErpP2DSpeedRePrintActivity : ErpBaseActivity() {
    /**
     * Both views are looked up lazily, so they must not be touched before setContentView in
     * onCreate.
     */
    private val mSearchEdit by lazy { findViewById<EditText>(R.id.ed_search) }
    private val mScanImg by lazy { findViewById<View>(R.id.iv_scan) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2d_speed_reprint)
        initView()
        bindPrintSearvice()
    }

    private fun initView() {
        initTitleLayout("快销标签补打")
        addEditChangTextListener(mSearchEdit)
        // The listener returns true for every editor action, so each event is consumed, but only
        // Enter starts a lookup.
        mSearchEdit.setOnEditorActionListener { _, actionId, event ->
            if (isKeyEnter(actionId, event)) {
                loadSkuInfo(mSearchEdit.text.toString().trim())
            }
            true
        }
        mScanImg.setOnClickListener {
            hideIme()
            // Request code 7 opens the scanner, and onActivityResult checks for the same code to
            // read the scanned text.
            RouterUtil.gotoZxing(mBaseActivity, 7)
        }
    }

    private fun loadSkuInfo(skuId: String) {
        CommonRequest.getSkuInfo(this, skuId, object : CommonRequest.OnSkuLoadListener {
            override fun onSkuLoaded(ajaxInfo: AjaxInfo?) {
                // A null response, a failed response, or a success without an SKU object each
                // clears and refocuses the box, so nothing is printed.
                if (null == ajaxInfo) {
                    DialogJst.showError(this@ErpP2DSpeedRePrintActivity.mBaseActivity, "数据异常，请重试", 3)
                    setFocusAndSetTextNoDelay(mSearchEdit, "")
                    return
                }
                if (!ajaxInfo.IsSuccess) {
                    DialogJst.showError(this@ErpP2DSpeedRePrintActivity.mBaseActivity, ajaxInfo.ErrorMsg, 3)
                    setFocusAndSetTextNoDelay(mSearchEdit, "")
                    return
                }
                // The result is stored in mSkuInfo and shown before the null check, so the display
                // is updated even when no SKU came back.
                mSkuInfo = ajaxInfo.Obj as SkuInfo?
                showSkuInfo(mSkuInfo)
                if (null == mSkuInfo) {
                    setFocusAndSetTextNoDelay(mSearchEdit, "")
                    return
                }
                printSku(mSkuInfo)
            }
        })
    }

    private fun printSku(mBean: SkuInfo?) {
        if (mBean == null) {
            return
        }
        val array = JSONArray()
        val item = JSONObject()
        item["sku_id"] = mBean.SkuId
        item["skuId"] = mBean.SkuId
        item["name"] = mBean.name
        item["spec"] = mBean.PropertiesValue
        item["qty"] = "1"
        item["supplier_i_id"] = mBean.supplier_i_id
        item["supplier_name"] = mBean.SupplierName
        item["i_id"] = mBean.iId
        array.add(item)
        val p = LinkedList<Any>()
        // All three ids are read under the quick-sale purchase key, and any empty one counts as
        // printing not being set up.
        val printer_module_id =
            JustSP.get().getString(QrSettingBean.getKeyTemplateId("快销采购"))
        val printer_brand_id = JustSP.get().getString(QrSettingBean.getKeyBrandId("快销采购"))
        val printer_model_id = JustSP.get().getString(QrSettingBean.getKeyModelId("快销采购"))

        val businessObject = JSONObject()
        if (StringUtil.isEmpty(printer_module_id) || StringUtil.isEmpty(printer_brand_id) || StringUtil.isEmpty(printer_model_id)) {
            ToastUtil.getInstance().showToast("请配置打印信息")
            RouterUtil.gotoPrintSetting(this)
        } else {
            // The template and brand ids are sent as ints, while the model id stays a string.
            businessObject["ptId"] = StringUtil.toInt(printer_module_id)
            businessObject["factoryId"] = StringUtil.toInt(printer_brand_id)
            businessObject["deviceId"] = printer_model_id
            businessObject["copies"] = 1 //打印份数
            businessObject["stype"] = "快销采购唯一码"
            // sn is the current search-box text, not SkuId. The box still holds the code here
            // because it is cleared only after the print data comes back.
            businessObject["sn"] = mSearchEdit.text.toString().trim()
            p.add(businessObject.toJSONString())
            // The request sends one parameter, the business object as a JSON string, to the
            // GetPdaPrintCmd method at this URL.
            JustRequestUtil.post(
                this,
                "/app/wms/print/ExpressPrint.aspx#isAllowReturnValue=true",
                "GetPdaPrintCmd",
                p,
                object : RequestCallBack<Any?>() {
                    override fun onSuccess(data: Any?, msg: String) {
                        // The reply is read as a JSON array of objects, each with PrintCmd and an
                        // IsBase64Data flag. For example, two entries where only the second is
                        // flagged give two commands, and only the second is base64-decoded.
                        if (data != null && !StringUtil.isEmpty(data.toString())) {
                            val parseArray = JSON.parseArray(data.toString())
                            val printlist = ArrayList<String>()
                            run {
                                var i = 0
                                val size = parseArray.size
                                while (i < size) {
                                    val obj = parseArray.getJSONObject(i)
                                    var printCmd = obj.getString("PrintCmd")
                                    val isBase64 = StringUtil.getBooleanValue(obj, "IsBase64Data")
                                    if (isBase64) {
                                        printCmd = StringUtil.decodeBase64(printCmd)
                                    }
                                    printlist.add(printCmd)
                                    i++
                                }
                            }
                            // All collected commands are printed in reply order, then the box is
                            // cleared. An empty or null reply only shows the message and leaves
                            // the box text in place.
                            print(printlist)
                            mSearchEdit.setText("")

                        } else showToast(msg)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        // On failure the error is shown, but the search box keeps its text.
                        DialogJst.showError(this@ErpP2DSpeedRePrintActivity, msg, 3)
                    }
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled, so a cancelled scan changes nothing.
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (requestCode == 7 && data != null) {
                    UMengEvent.searchSkuIdByZxingEvent()
                    val newText = data.getStringExtra("text")
                    mSearchEdit.setText(newText)
                    // Firing an editor action hands the scanned text to the listener set in
                    // initView, the same path as typed input.
                    mSearchEdit.onEditorAction(KeyEvent.KEYCODE_ENTER)
                }
            }
        }
    }


}
