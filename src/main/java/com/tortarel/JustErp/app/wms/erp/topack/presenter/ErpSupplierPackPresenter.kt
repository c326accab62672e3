/*
 * Relays each scan or action of its view to a server page. Every network method builds a
 * positional params list and hands it, with a page path and a method name, to
 * JustRequestUtil.post. The callback then goes either to the matching mView handler or to an error
 * dialog. The presenter keeps no state of its own beyond the view given to the base class, so the
 * methods can be called in any order and each request stands alone. Only addSkuItems runs locally:
 * it copies an item with a new quantity and gives the copy to the view.
 */
package com.tortarel.JustErp.app.wms.erp.topack.presenter

import android.app.Activity
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.topack.model.BoxMarkPrint
import com.tortarel.JustErp.app.wms.erp.topack.view.ErpSupplierPackView
import com.tortarel.JustErp.app.wms.model.BatchIdInfoModel
import com.tortarel.JustErp.app.wms.model.BatchIdListModel
import com.tortarel.JustErp.app.wms.model.ErpToPackItem
import com.tortarel.JustErp.app.wms.model.ToPack.SupplierPackInfo
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.BaseActivity
import com.tortarel.JustErp.lib.logic.service.ServicesBlueThPrint
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import java.math.BigDecimal

class ErpSupplierPackPresenter(view: ErpSupplierPackView) : MVPBasePresenter<ErpSupplierPackView>(
    view
) {
    /**
     * 蓝牙打印
     *
     * @param mBaseActivity
     * @param list
     */
    fun printByBluetooth(mBaseActivity: Activity, list: List<BoxMarkPrint>) {
        // The whole list is serialized into one JSON string and sent as a single positional
        // argument, not one argument per box mark.
        val params = ArrayList<Any>()
        val ret = JSONObject.toJSONString(list)
        params.add(ret)

        JustRequestUtil.post(mBaseActivity, "/app/wms/print/ExpressPrint.aspx", "BatchPrintBoxMark", params,
            object: RequestCallBack<Any>() {
                override fun onSuccess(o: Any?, msg: String?) {
                    // The response must be non-null with a non-empty string form; that text is
                    // handed as-is to ServicesBlueThPrint.startPrint, and anything else ends in an
                    // error dialog instead of printing.
                    if (o != null && !StringUtil.isEmpty(o.toString())) {
                        ServicesBlueThPrint.startPrint(mBaseActivity, o.toString())
                    } else {
                        DialogJst.showError(mBaseActivity, "获取打印指令异常")
                    }
                }

                // A failed request only shows the server message; nothing is retried and nothing
                // is printed.
                override fun onFailure(code: Int, msg: String?) {
                    DialogJst.showError(mBaseActivity, msg)
                }
            })
    }

    /**
     * 默认包
     *
     * @param mBaseActivity
     * @param mPackType
     * @param mSkuId
     * @param iBinId
     * @param mBatchModel
     */
    fun getDefaultPackItemsBatchInfo(
        mBaseActivity: Activity, mPackType: String, mSkuId: String, iBinId: String, mBatchModel: BatchIdInfoModel
    ) {
        val params = ArrayList<Any>()
        val jsonObject = JSONObject()
        jsonObject.put("warehouseType", mPackType)
        jsonObject.put("skuId", mSkuId)
        jsonObject.put("fromPackId", iBinId)
        // batchInfo is the whole batch model serialized, but only when batchId is non-empty;
        // otherwise it is an empty string, so the server always receives a string here.
        jsonObject.put("batchInfo", if (StringUtil.isNotEmpty(mBatchModel.batchId)) JSON.toJSONString(mBatchModel) else "")
        // The object is turned into a string, so the server gets one JSON-text argument rather
        // than nested fields.
        params.add(JSONObject.toJSONString((jsonObject)))

        JustRequestUtil.post(mBaseActivity, "/app/wms/ToPack/ToBin.aspx", "GetPackItemsBatchInfo", params,
            object: RequestCallBack<ArrayList<BatchIdListModel>>() {
                override fun onSuccess(supplierListModelList: ArrayList<BatchIdListModel>, msg: String?) {
                    try {
                        // mBatchModel is passed back unchanged so the view can pair the returned
                        // list with the batch it asked about; an exception thrown by the view
                        // handler is shown in the same kind of error dialog as a failed request.
                        mView.onGetDefaultPackItem(supplierListModelList, mBatchModel)
                    } catch (e: Exception) {
                        DialogJst.showError(mBaseActivity, e, 3)
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    DialogJst.showError(mBaseActivity, msg, 3)
                }
            })
    }

    /**
     * 保存包裹内容
     *
     * @param mBaseActivity
     * @param mScanItems
     * @param mMixScanItems
     * @param mCoId
     * @param mPackList
     */
    fun savePackInfo(
        mBaseActivity: Activity, mScanItems: ArrayList<SupplierPackInfo>,
        mMixScanItems: JSONArray, mCoId: String, mPackList: ArrayList<String>
    ) {
        // Later checks overwrite earlier ones, so the last true flag wins: with SKU_TOTAL_SKU_QTY
        // and PACK_SEND both set, mTypeTag ends as 4. With none set, it stays 0.
        var mTypeTag = 0
        if (JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)) mTypeTag = 1
        if (JustSP.get().getBoolean("SKU_TOTAL_PACK_QTY", false)) mTypeTag = 2
        if (JustSP.get().getBoolean("SKU_QTY_PACK_QTY", false)) mTypeTag = 3
        if (JustSP.get().getBoolean("PACK_SEND", false)) mTypeTag = 4
        val jsonObject = JSONObject()
        // Both item lists are serialized to strings inside the outer object, so the outer JSON
        // carries JSON text as string values.
        jsonObject.put("scanItems", JSON.toJSONString(mScanItems))
        jsonObject.put("mixscanItems", mMixScanItems.toJSONString())
        // CHOOSE_PURCHASE true sends "scm"; false or unset sends "wms".
        jsonObject.put("selectType", if (JustSP.get().getBoolean("CHOOSE_PURCHASE", false)) "scm" else "wms")
        jsonObject.put("packType", mTypeTag)
        // isMix is a string, not a boolean, and depends only on SKU_TOTAL_SKU_QTY, not on which
        // packType won. With SKU_TOTAL_SKU_QTY and PACK_SEND both set, packType is 4 and isMix is
        // "false".
        jsonObject.put("isMix", if (JustSP.get().getBoolean("SKU_TOTAL_SKU_QTY", false)) "false" else "true")
        jsonObject.put("coId", mCoId)
        // Unlike scanItems, packList is put in as a list, so it is serialized as a JSON array
        // inside the object.
        jsonObject.put("packList", mPackList)
        val params = ArrayList<Any>()
        params.add(jsonObject.toJSONString())

        JustRequestUtil.post(mBaseActivity, "/app/wms/print/V2/BatchPrintQRcode.aspx", "PdaSavePackInfo", params,
            object: RequestCallBack<ArrayList<String>>() {
                override fun onSuccess(response: ArrayList<String>?, msg: String?) {
                    // Success and failure both reach onSavePackInfo, told apart by the flag;
                    // failure passes a null list. This callback has no try/catch, unlike the other
                    // methods.
                    mView.onSavePackInfo(response, true, msg)
                }

                override fun onFailure(code: Int, msg: String) {
                    mView.onSavePackInfo(null, false, msg)
                }
            })
    }

    /**
     * Sends the scanned text with the fixed type "po". scanText is echoed to the view so the
     * answer can be matched to the scan that caused it.
     */
    fun checkPo(mBaseActivity: BaseActivity, scanText: String) {
        val params = ArrayList<Any>()
        params.add(scanText)
        params.add("po")

        JustRequestUtil.post(mBaseActivity, "/app/wms/InCount/InCount.aspx", "LoadPurchaseByPoType", params,
            object: RequestCallBack<JSONObject>() {
                override fun onSuccess(response: JSONObject?, msg: String?) {
                    try {
                        mView.onCheckPo(response, scanText)
                    } catch (e: Exception) {
                        // Exceptions from the view handler are only printed here; the user sees no
                        // dialog.
                        e.printStackTrace()
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    DialogJst.showError(mBaseActivity, msg, 3)
                }
            })
    }

    /**
     * Arguments go in a fixed order: PO id, then the scan as returned by
     * CommonRequest.calcScanSkuSN, then the raw scan.
     */
    fun checkPoSku(mBaseActivity: BaseActivity, scanText: String, mPOId: Long) {
        val finalScanText = CommonRequest.calcScanSkuSN(scanText)
        val params = ArrayList<Any>()
        params.add(mPOId)
        params.add(finalScanText)
        params.add(scanText)

        JustRequestUtil.post(mBaseActivity, "/app/wms/InCount/InCount.aspx", "CheckPurchaseSku", params,
            object: RequestCallBack<String>() {
                override fun onSuccess(response: String?, msg: String?) {
                    try {
                        mView.onCheckPoSku(response, scanText)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    DialogJst.showError(mBaseActivity, msg, 3)
                }
            })
    }

    /**
     * The view is called only on success; a failure ends in an error dialog and the view is not
     * told.
     */
    fun checkSupplierCode(mBaseActivity: Activity, value: String) {
        val params = ArrayList<Any>()
        params.add(value)

        JustRequestUtil.post(mBaseActivity, "/app/wms/InCount/InCount.aspx", "CheckSupplierCode", params,
            object: RequestCallBack<JSONObject>() {
                override fun onSuccess(response: JSONObject?, msg: String?) {
                    try {
                        mView.onCheckSupplierCode(response)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    DialogJst.showError(mBaseActivity, msg, 3)
                }
            })
    }

    /**
     * The value is sent with three fixed extra arguments. Unlike the other check methods, a
     * failure also reaches the view, with null and false, so the view must handle both outcomes.
     */
    fun checkPurchaseCode(mBaseActivity: Activity, value: String) {
        val params = ArrayList<Any>()
        params.add(value)
        params.add("1")
        params.add("100")
        params.add(true)

        JustRequestUtil.post(mBaseActivity, "/mobile/service/o2o/supplier.aspx", "GetSupplierCompanys", params,
            object: RequestCallBack<ArrayList<JSONObject>>() {
                override fun onSuccess(response: ArrayList<JSONObject>?, msg: String?) {
                    try {
                        mView.onCheckPurchaseCode(response, true, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    mView.onCheckPurchaseCode(null, false, msg)
                }
            })
    }

    /**
     * Same pattern as checkSupplierCode: the view is reached only on success.
     */
    fun checkQc(mBaseActivity: Activity, value: String) {
        val params = ArrayList<Any>()
        params.add(value)

        JustRequestUtil.post(mBaseActivity, "/app/wms/InCount/InCount.aspx", "CheckQC", params,
            object: RequestCallBack<JSONObject>() {
                override fun onSuccess(response: JSONObject?, msg: String?) {
                    try {
                        mView.onCheckQc(response)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    DialogJst.showError(mBaseActivity, msg, 3)
                }
            })
    }

    /**
     * The response string goes to onCheckBin unparsed; a failure shows a dialog only.
     */
    fun checkBin(mBaseActivity: Activity, value: String) {
        val params = ArrayList<Any>()
        params.add(value)

        JustRequestUtil.post(mBaseActivity, "/app/wms/ToPack/ToPack.aspx", "CheckBin", params,
            object: RequestCallBack<String>() {
                override fun onSuccess(response: String?, msg: String?) {
                    try {
                        mView.onCheckBin(response)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    DialogJst.showError(mBaseActivity, msg, 3)
                }
            })
    }

    /**
     * The only method whose page path is chosen by the caller; the remote method name stays fixed
     * as BatchToPack.
     */
    fun batchToPack(mBaseActivity: Activity, value: String, url:String) {
        val params = ArrayList<Any>()
        params.add(value)

        JustRequestUtil.post(mBaseActivity, url, "BatchToPack", params,
            object: RequestCallBack<ArrayList<String>>() {
                override fun onSuccess(response: ArrayList<String>?, msg: String?) {
                    try {
                        mView.onBatchToPack(response)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    DialogJst.showError(mBaseActivity, msg, 3)
                }
            })
    }

    /**
     * Builds a new item from the listed fields and replaces skuCount with qty, leaving the source
     * untouched. If the source has skuCount 5 and qty is 2, the copy carries 2 and the source
     * still holds 5. Fields not copied keep whatever a new ErpToPackItem starts with.
     */
    fun addSkuItems(erpToPackItem: ErpToPackItem, qty: BigDecimal) {
        val skuItem = ErpToPackItem()
        skuItem.skuId = erpToPackItem.skuId
        skuItem.skuColor = erpToPackItem.skuColor
        skuItem.skuName = erpToPackItem.skuName
        skuItem.skuPicture = erpToPackItem.skuPicture
        skuItem.skuStyle = erpToPackItem.skuStyle
        skuItem.skuStandardNum = erpToPackItem.skuStandardNum
        skuItem.skuSn = erpToPackItem.skuSn
        skuItem.skuCount = qty
        skuItem.batchId = erpToPackItem.batchId
        skuItem.producedDate = erpToPackItem.producedDate
        skuItem.expirationDate = erpToPackItem.expirationDate

        // No request is made, so the view receives the copy during this call.
        mView.onAddSkuItems(skuItem)
    }
}
