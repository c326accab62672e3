/*
 * Runs the server checks behind changing SKUs on a manufacture-out bin: supplier lookup, bin
 * check, SKU lookup and the final change submit. Every call reports back only through the
 * IChangeSkuOutView callbacks, using the view's context for the requests. mBinName is the one
 * piece of shared state. checkBin sets it, and both the bin callbacks and every later loadSkuInfo
 * result report it. So SKU results carry whichever bin was last submitted with a non-empty value.
 */
package com.tortarel.JustErp.app.wms.erp.manufactureout.presenter

import android.app.Activity
import android.os.Handler
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.manufactureout.model.BinCheckResult
import com.tortarel.JustErp.app.wms.erp.manufactureout.model.ChangeSkuReqBean
import com.tortarel.JustErp.app.wms.erp.manufactureout.model.ManufactureEntity
import com.tortarel.JustErp.app.wms.erp.manufactureout.model.ManufactureSkuItem
import com.tortarel.JustErp.app.wms.model.SupplierBaseInfo
import com.tortarel.JustErp.common.util.DebugLog
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.WMSHttpUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan

class ChangeSkuOutPresnter(var mView: IChangeSkuOutView) {
    private var mBinName = ""
    /**
     * Takes its name from ManufactureOutPresenter, so log lines from this class appear under that
     * tag.
     */
    private val TAG = ManufactureOutPresenter::class.java.simpleName
    /**
     * Sends the code to CheckSupplier and ends in exactly one onSupplierCheck call. Success needs
     * the returned object to convert to SupplierBaseInfo with a non-empty SupplierName. A failed
     * cast or conversion is reported as a failure carrying the exception message.
     */
    fun loadSupplierInfo(supplierCode: String) {
        val searchParams: MutableList<Any> = ArrayList()
        searchParams.add(supplierCode)
        WMSHttpUtil.postObject("/app/wms/OutCount/OutCount.aspx", "CheckSupplier", searchParams, mView.context,
                Handler(Handler.Callback { msg ->
                    val ajaxinfo = msg.obj as AjaxInfo
                    if (ajaxinfo.IsSuccess) {
                        try {
                            val json = ajaxinfo.Obj as JSONObject
                            val supplierInfo = JSON.toJavaObject(json as JSON, SupplierBaseInfo::class.java)
                            if (StringUtil.isEmpty(supplierInfo.SupplierName)) {
                                mView.onSupplierCheck(false, "供应商名称不能为空!", null)
                                return@Callback true
                            }
                            mView.onSupplierCheck(true, "", supplierInfo)
                        } catch (e: Exception) {
                            mView.onSupplierCheck(false, e.message, null)
                            e.printStackTrace()
                        }
                    } else {
                        mView.onSupplierCheck(false, ajaxinfo.ErrorMsg, null)
                    }
                    // Returning true marks the message as handled by this callback.
                    true
                }))
    }

    fun checkBin(binName: String?) {
        // Input is normalised first. An empty value is rejected locally, with no request sent and
        // mBinName left unchanged.
        val binName = StringUtil.formatInput(binName)
        if (TextUtils.isEmpty(binName)) {
            mView.onBinCheck(false, "请扫描仓位信息", binName, null)
            return
        }
        val list: MutableList<Any> = ArrayList()
        list.add(binName)
        // Stored before the request, and the callbacks read this field rather than the local, so
        // they report the most recently submitted bin.
        mBinName = binName
        JustRequestUtil.post(mView.context, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", "CheckBin", list, object : RequestCallBack<Any?>() {
            override fun onSuccess(pos: Any?, msg: String?) {
                try {
                    // A parse or conversion error lands in the catch below and is reported as a
                    // failed bin check with the exception message.
                    val json = JSONObject.parseObject(pos.toString())
                    val result = JSON.toJavaObject(json as JSON, BinCheckResult::class.java)
                    if (result != null) {
                        mView.onBinCheck(true, "", mBinName, transferData(mBinName, result))
                    } else {
                        mView.onBinCheck(false, "返回信息错误", mBinName, null)
                    }
                } catch (e: Throwable) {
                    mView.onBinCheck(false, e.message, mBinName, null)
                    e.printStackTrace()
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                mView.onBinCheck(false, msg, mBinName, null)
            }
        })
    }

    /**
     * Converts the bin check into an entity whose items are each stamped with the bin name. Only
     * rows with a quantity above zero are kept, so rows with qty 3 and qty 0 give a single item. A
     * null result or null items gives an empty list. An exception partway through keeps the rows
     * already added, so the method never returns null.
     */
    private fun transferData(binName: String?, result: BinCheckResult?): ManufactureEntity {
        val entity = ManufactureEntity()
        val items: MutableList<ManufactureSkuItem> = ArrayList()
        try {
            if (result?.items != null) {
                for (item in result.items) {
                    val skuItem = ManufactureSkuItem()
                    skuItem.binName = binName
                    skuItem.qty = item.qty
                    skuItem.skuId = item.sku_id
                    skuItem.iId = item.iId
                    skuItem.propertiesvalue = item.propertiesValue
                    skuItem.name = item.name
                    if (DecimalUtil.greaterThanZero(item.qty)) {
                        items.add(skuItem)
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        entity.items = items
        return entity
    }

    /**
     * The code argument is passed through untouched so the view can tell which request answered.
     * Failures use level 3 for a missing or unsuccessful reply and level 4 for an exception;
     * success uses level 0. The serial flag is true when either IsSkuSN or isSn is set.
     */
    fun loadSkuInfo(srcScanSkuId: String, skuId: String, code: Int) {
        DebugLog.d(TAG, "loadSkuInfo: $skuId")
        CommonRequest.getSkuInfo(mView.context, Scan.Out, srcScanSkuId, skuId, object : CommonRequest.OnSkuLoadListener {
            override fun onSkuLoaded(ajaxinfo: AjaxInfo?) {
                DebugLog.d(TAG, "getSkuInfo: $skuId")
                try {
                    if (ajaxinfo == null) {
                        mView.onSkuCheck(false, "数据异常，请稍候重试", 3, code, false, mBinName, null)
                        return
                    }
                    if (!ajaxinfo.IsSuccess) {
                        mView.onSkuCheck(false, ajaxinfo.ErrorMsg, 3, code, false, mBinName, null)
                        return
                    }
                    val skuInfo = ajaxinfo.Obj as SkuInfo
                    if (skuInfo.IsSkuSN || skuInfo.isSn) {
                        StringUtil.isEmpty(skuInfo.ScanSkuId)
                    }
                    mView.onSkuCheck(true, "", 0, code, skuInfo.IsSkuSN || skuInfo.isSn, mBinName, skuInfo)
                } catch (e: Exception) {
                    DebugLog.e(TAG, "getSkuInfo: $e")
                    mView.onSkuCheck(false, e.message, 4, code, false, mBinName, null)
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * The whole request bean is sent as one JSON string parameter. The view hears success only
     * when the reply reads "true", in any letter case; any other non-null reply is reported as
     * failure with the server message.
     */
    fun commitData(changeSkuReqBean: ChangeSkuReqBean) {
        val searchParams: MutableList<Any> = ArrayList()
        searchParams.add(JSON.toJSON(changeSkuReqBean).toString())
        JustRequestUtil.post(mView.context, "/app/scm/manufactureOut/manufactureOut.aspx", "ManufactureChangeCodeByBin", searchParams,
                object : RequestCallBack<Any?>() {
                    override fun onSuccess(isSuccess: Any?, msg: String?) {
                        DialogJst.stopLoading()
                        // A null reply ends here after the loading dialog is stopped, and the view
                        // gets no callback.
                        if (isSuccess == null) {
                            return
                        }
                        try {
                            if ("true".equals(isSuccess.toString(), ignoreCase = true)) {
                                mView.onChangeCodeCallback(true, msg)
                            } else {
                                mView.onChangeCodeCallback(false, msg)
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        mView.onChangeCodeCallback(false, msg)
                    }
                })
    }

    /**
     * Builds one item straight from a SKU lookup, including the picture. Unlike transferData, it
     * applies no quantity filter.
     */
    fun transferSkuInfo2Item(binName: String?, skuInfo: SkuInfo): ManufactureSkuItem {
        val item = ManufactureSkuItem()
        item.skuId = skuInfo.SkuId
        item.qty = skuInfo.Qty
        item.propertiesvalue = skuInfo.PropertiesValue
        item.binName = binName
        item.iId = skuInfo.IId
        item.pic = skuInfo.pic
        item.name = skuInfo.name
        return item
    }

    interface IChangeSkuOutView {
        fun onBinCheck(success: Boolean, msg: String?, binName: String?, result: ManufactureEntity?)
        fun onSkuCheck(success: Boolean, msg: String?, level: Int, code: Int, isSn: Boolean, binName: String?, skuInfo: SkuInfo?)
        fun onSupplierCheck(success: Boolean, msg: String?, info: SupplierBaseInfo?)
        /**
         * Every request in this presenter runs with this context.
         */
        val context: Activity?
        fun onChangeCodeCallback(success: Boolean, msg: String?)
    }
}
