/*
 * Wraps the server calls behind a pack-to-bin screen and hands each parsed result to the matching
 * callback on the view held in mView. Each method builds a request argument list and posts it to a
 * server page method through JustRequestUtil; loadAndCalcOneSkuBinInfo instead posts a JSON body
 * to a web API. Most methods send one caller-supplied string as the only argument, while a few
 * first build a JSONObject and send its JSON text. Failures mostly end in DialogJst.showError.
 * Printing has two routes: server-built commands for a configured Bluetooth printer, or the
 * activity's printPack, whose Handler receives a PrintUtil.
 */
package com.tortarel.JustErp.app.wms.erp.topack.presenter

import android.app.Activity
import android.os.Handler
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.erp.topack.model.BoxMarkPrint
import com.tortarel.JustErp.app.wms.erp.topack.view.ErpToPackView
import com.tortarel.JustErp.app.wms.model.BatchIdInfoModel
import com.tortarel.JustErp.app.wms.model.BatchIdListModel
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.print.QrSettingBean
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.PrintUtil
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import com.tortarel.JustErp.lib.small.RouterUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import net.jaltador.small.Small
import java.math.BigDecimal
import java.util.ArrayList
import java.util.LinkedList

/**
 * Keeps no state of its own between calls; the view decides when and in what order these requests
 * are made.
 */
class ErpToPackPresenter constructor(view: ErpToPackView) : MVPBasePresenter<ErpToPackView>(view) {

    /**
     * Serializes the whole list into one JSON array string, sent as the single argument; the
     * server's reply is the print instruction text, which goes unchanged to
     * ServicesBlueThPrint.startPrint.
     */
    fun printByBluetooth(mBaseActivity: Activity, list: List<BoxMarkPrint>) {

        val params = java.util.ArrayList<Any>()
        val s = JSONObject.toJSONString(list)

        params.add(s)

        JustRequestUtil.post(mBaseActivity,
                "/app/wms/print/ExpressPrint.aspx",
                "BatchPrintBoxMark", params, object : RequestCallBack<Any>() {
            override fun onSuccess(o: Any?, msg: String) {
                // A null reply or one whose text is empty counts as a failure, so the printer
                // service is never started with nothing to print.
                if (o == null || StringUtil.isEmpty(o.toString())) {
                    DialogJst.showError(mBaseActivity, "获取打印指令异常")
                    return
                }
                ServicesBlueThPrint.startPrint(mBaseActivity, o.toString())

            }

            override fun onFailure(code: Int, msg: String) {
                DialogJst.showError(mBaseActivity, msg)
            }
        })
    }
    
    /**
     * Asks for batch details of one SKU being moved out of the bin iBinId, sending warehouse type,
     * SKU and source bin in a single JSON string.
     */
    fun getDefaultPackItemsBatchInfo(mBaseActivity: Activity, mPackType: String, mSkuId: String, iBinId: String, mBatchModel: BatchIdInfoModel) {
        val list = java.util.ArrayList<Any>()

        val json = JSONObject()
        json["warehouseType"] = mPackType
        json["skuId"] = mSkuId
        json["fromPackId"] = iBinId
        // The batch model goes along as nested JSON text only when its batchId is non-empty;
        // otherwise batchInfo is an empty string rather than being left out.
        json["batchInfo"] = if (StringUtil.isNotEmpty(mBatchModel.batchId)) JSON.toJSONString(mBatchModel) else ""
        val s = JSONObject.toJSONString(json)

        list.add(s)
        
        
        JustRequestUtil.post(mBaseActivity, "/app/wms/ToPack/ToBin.aspx", "GetPackItemsBatchInfo", list, object : RequestCallBack<java.util.ArrayList<BatchIdListModel>>() {
            override fun onSuccess(supplierListModelList: java.util.ArrayList<BatchIdListModel>, msg: String) {
                try {
                    // The same mBatchModel is passed back with the result, so the view receives
                    // the batch the request was made for.
                    mView.onGetDefaultPackItem(supplierListModelList, mBatchModel)
                } catch (e: Exception) {
                    DialogJst.showError(mBaseActivity, e, 3)
                }

            }

            override fun onFailure(code: Int, msg: String) {
                DialogJst.showError(mBaseActivity, msg, 3)
            }
        })
    }
    
    /**
     * Sends the scanned value as the only argument and hands the server's JSON verdict to
     * onCheckSupplierCode.
     */
    fun checkSupplierCode(mBaseActivity: Activity, value: String) {
        val list = java.util.ArrayList<Any>()
        list.add(value)
        
        
        JustRequestUtil.post(mBaseActivity, "/app/wms/InCount/InCount.aspx", "CheckSupplierCode", list, object : RequestCallBack<JSONObject>() {
            override fun onSuccess(response: JSONObject, msg: String) {
                try {
                    mView.onCheckSupplierCode(response)
                } catch (e: Exception) {
                    // An exception thrown inside the view callback is only printed here and is not
                    // shown to the user; a network failure does get a dialog.
                    e.printStackTrace()
                }

            }

            override fun onFailure(code: Int, msg: String) {
                DialogJst.showError(mBaseActivity, msg, 3)
            }
        })
    }
    
    
    /**
     * Submits the caller-built payload for the multi-SKU pack action; the server replies with a
     * list of strings for onSubmitAffirmBin.
     */
    fun submitAffirmBin(mBaseActivity: Activity, value: String) {
        val list = java.util.ArrayList<Any>()
        list.add(value)
        
        
        JustRequestUtil.post(mBaseActivity, "/app/wms/ToPack/ToPack.aspx", "ToPackJsonMultiSku", list, object : RequestCallBack<java.util.ArrayList<String>>() {
            override fun onSuccess(response: java.util.ArrayList<String>, msg: String) {
                try {
                    mView.onSubmitAffirmBin(response)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(code: Int, msg: String) {
                DialogJst.showError(mBaseActivity, msg, 3)
            }
        })
    }
    
    
    /**
     * Sends the value to the QC check and passes the returned JSON object to onCheckQc unchanged.
     */
    fun checkQc(mBaseActivity: Activity, value: String) {
        val list = java.util.ArrayList<Any>()
        list.add(value)
        
        
        JustRequestUtil.post(mBaseActivity, "/app/wms/InCount/InCount.aspx", "CheckQC", list, object : RequestCallBack<JSONObject>() {
            override fun onSuccess(arr: JSONObject, msg: String) {
                try {
                    mView.onCheckQc(arr)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(code: Int, msg: String) {
                DialogJst.showError(mBaseActivity, msg, 3)
            }
        })
    }
    
    
    /**
     * Validates a bin code; the server's reply is taken as a plain string and not parsed further.
     */
    fun checkBin(mBaseActivity: Activity, value: String) {
        val list = java.util.ArrayList<Any>()
        list.add(value)
        
        
        JustRequestUtil.post(mBaseActivity, "/app/wms/ToPack/ToPack.aspx", "CheckBin", list, object : RequestCallBack<String>() {
            override fun onSuccess(arr: String, msg: String) {
                try {
                    mView.onCheckBin(arr)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(code: Int, msg: String) {
                DialogJst.showError(mBaseActivity, msg, 3)
            }
        })
    }
    
    /**
     * The endpoint page comes from the caller, so the same BatchToPack method can be called on
     * different pages. qty is never sent; it is only handed back to onBatchToPack with the
     * response.
     */
    fun batchToPack(mBaseActivity: Activity, value: String, url: String, qty: BigDecimal) {
        val list = java.util.ArrayList<Any>()
        list.add(value)
        
        JustRequestUtil.post(mBaseActivity, url, "BatchToPack", list, object : RequestCallBack<java.util.ArrayList<String>>() {
            override fun onSuccess(response: java.util.ArrayList<String>, msg: String) {
                try {
                    mView.onBatchToPack(response, qty)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(code: Int, msg: String) {
                DialogJst.showError(mBaseActivity, msg, 3)
            }
        })
    }
    
    
    /**
     * The request is bound to mContext, while failure dialogs use mBaseActivity.
     */
    fun loadSkuBins(mBaseActivity: Activity, value: String, mContext: android.content.Context) {
        val list = java.util.ArrayList<Any>()
        list.add(value)
        
        
        JustRequestUtil.post(mContext, "/app/wms/InCount/InCount.aspx", "LoadSkuBins", list, object : RequestCallBack<JSONObject>() {
            override fun onSuccess(response: JSONObject, msg: String) {
                try {
                    mView.onLoadSkuBins(response)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(code: Int, msg: String) {
                DialogJst.showError(mBaseActivity, msg, 3)
            }
        })
    }
    
    /**
     * IsInit is always the opposite of isCheckDefaultPackSku; for example isCheckPackSku = false
     * sends isCheckDefaultPackSku false and IsInit true. The call uses the global Small context
     * and event id 10022.
     */
    fun loadAndCalcOneSkuBinInfo(skuId: String, fromWarehouseType: String, isCheckPackSku: Boolean) {
        val json = JSONObject()
        json["skuid"] = skuId
        json["fromWarehouseType"] = fromWarehouseType
        json["isCheckDefaultPackSku"] = isCheckPackSku
        json["IsInit"] = !isCheckPackSku
        JustRequestUtil.postWebapi(Small.getContext(), 10022,
                "/webapi/WmsApi/SkuBinQuery/LoadAndCalcOneSkuBinInfos", json, object : DataListener<JSONObject>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<JSONObject>?) {
                try {
                    // A non-null response that reports failure is passed to onFailure. A null
                    // response goes on, so onLoadSkuBins then receives null.
                    if (response != null && !response.isSuccess) {
                        onFailure(eventId, response)
                        return
                    }
                    mView.onLoadSkuBins(response?.data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(eventId: Int, response: BaseResponse<JSONObject>?) {
                // With a null failure response no dialog is shown and the failure is silent.
                if (response != null) {
                    DialogJst.showError(mView.activity, response.msg, 3)
                }
            }
        })
    }

    /**
     * Prints a box label for packId, choosing the route from isBluePrint and the stored print
     * type.
     */
    fun printBin(mBaseActivity: ErpBaseActivity, isBluePrint: Boolean, packId: String) {
        // The server-command route is used only when Bluetooth is requested and the stored print
        // type is exactly "2"; every other case goes through printPack.
        if (isBluePrint && TextUtils.equals("2", JustSP.get().printType)) {
            val templateId: String = JustSP.get().getString(QrSettingBean.getKeyTemplateId("箱唛"))
            val brandId: String = JustSP.get().getString(QrSettingBean.getKeyBrandId("箱唛"))
            val modelId: String = JustSP.get().getString(QrSettingBean.getKeyModelId("箱唛"))

            // All three stored keys for the "箱唛" template are required. If any is empty, the user
            // is sent to print settings and no request is made.
            if (StringUtil.isEmpty(templateId) || StringUtil.isEmpty(brandId) || StringUtil.isEmpty(modelId)) {
                ToastUtil.getInstance().showToast("请配置打印信息")
                RouterUtil.gotoPrintSetting(mView.activity)
                return
            }
            val copiesStr = JustSP.get().getString("key_to_pack_print_num")

            val list: MutableList<Any> = LinkedList()
            val json = JSONObject()
            json["ptId"] = StringUtil.toInt(templateId)
            json["factoryId"] = StringUtil.toInt(brandId)
            json["deviceId"] = modelId
            json["copies"] = if (!StringUtil.isInt(copiesStr)) 1 else copiesStr
            json["stype"] = "箱唛"
            json["packId"] = packId
            val jsonStr = json.toJSONString()
            list.add(jsonStr)
            JustRequestUtil.post(mView.activity, "/app/wms/print/ExpressPrint.aspx#isAllowReturnValue=true"
                    , "GetPdaPrintCmd", list, object : RequestCallBack<Any>() {
                override fun onSuccess(data: Any?, msg: String) {
                    if (data != null && !StringUtil.isEmpty(data.toString())) {
                        val printCmds = java.util.ArrayList<String>()
                        // The reply is expected to be a JSON array of objects, each with a
                        // PrintCmd and an optional IsBase64Data flag that marks the command as
                        // Base64 text to decode first.
                        val array: com.alibaba.fastjson.JSONArray = JSON.parseArray(data.toString())

                        for (i in array.indices) {
                            val jsonObject: JSONObject = array.getJSONObject(i)
                            var printCmd: String = jsonObject.getString("PrintCmd")
                            if (StringUtil.getBooleanValue(jsonObject, "IsBase64Data")) {
                                printCmd = StringUtil.decodeBase64(printCmd)
                            }
                            printCmds.add(printCmd)
                        }
                        // On this route onPrintBin gets null for the PrintUtil and the command
                        // list; on the printPack route it is the other way round.
                        mView.onPrintBin(null, printCmds)
                    } else {
                        // An empty or null reply is not treated as an error; the server message is
                        // shown as a toast instead.
                        mView.activity?.showToast(msg)
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    DialogJst.showError(mView.activity, msg, 3)
                }
            })
        } else {
            val list: MutableList<Any> = ArrayList()
            // The first argument names the printer kind, "Gprint" for Bluetooth here and "Zprint"
            // otherwise, followed by the pack id.
            list.add(if (isBluePrint) "Gprint" else "Zprint")
            list.add(packId)
            mBaseActivity.printPack("/app/wms/print/ExpressPrint.aspx", "GetPackBoxPrintCmdBySendPackWithType", list,
                    mBaseActivity, Handler(Handler.Callback { message ->
                val info = message.obj as AjaxInfo
                // The Handler callback returns true on both branches, so the message counts as
                // handled whether or not the print data arrived.
                if (!info.IsSuccess) {
                    DialogJst.showError(mBaseActivity, info.ErrorMsg, 3)
                    return@Callback true
                }
                val util = info.Obj as PrintUtil
                mView.onPrintBin(util, null)
                true
            }))
        }
    }
    
    
    /**
     * Fetches the item-list print command for a pack and prepares the shared print helper from
     * WMSHttpUtil with it.
     */
    fun printItemInfo(mBaseActivity: Activity, value: String) {
        val list = java.util.ArrayList<Any>()
        list.add(value)
        
        
        JustRequestUtil.post(mBaseActivity, "/app/wms/print/ExpressPrint.aspx", "GetPrintPackItemsCommand", list, object : RequestCallBack<JSONObject>() {
            override fun onSuccess(response: JSONObject, msg: String) {
                try {
                    val util = WMSHttpUtil.getPrintUtil()
                    // The helper is switched to its "PACK" print settings and given the server
                    // response before the view prints with it.
                    util.ActivePrintInfo = util.GetPrintInfo("PACK")
                    util.ReAjaxObj = response
                    mView.onPrintItemInfo(util)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(code: Int, msg: String) {
                mView.onToPack(false, msg, null)
            }
        })
    }
    
    
    /**
     * Submits a single pack action. onToPack receives true, the server message and the response on
     * success, and false with null data on failure.
     */
    fun toPack(value: String, mContext: android.content.Context) {
        val list = java.util.ArrayList<Any>()
        list.add(value)
        
        JustRequestUtil.post(mContext, "/app/wms/ToPack/ToPack.aspx", "ToPackJson", list, object : RequestCallBack<JSONObject>() {
            override fun onSuccess(response: JSONObject, msg: String) {
                try {
                    mView.onToPack(true, msg, response)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(code: Int, msg: String) {
                mView.onToPack(false, msg, null)
            }
        })
    }


}
