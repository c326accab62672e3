/*
 * Drives a stock freeze screen in steps. A scanned bin or box code is checked on the server and
 * its item list kept in mBinCheckInfo. A product is then matched against that list to become
 * mCurrentBinSkuItem, the typed quantity is checked against that item, and finally the freeze
 * quantity is posted and copied into the cached items. Each step reads state set by the one
 * before, so loadStockFreeze does nothing until both a bin check and a product match have
 * succeeded, while the batch helpers fetch batch choices, pick the item for a chosen batch and
 * write batch fields before a multi-batch freeze.
 */
package com.tortarel.JustErp.app.wms.erp.mvp.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.manufactureout.model.BinCheckResult
import com.tortarel.JustErp.app.wms.erp.mvp.view.ErpStockFreezeView
import com.tortarel.JustErp.app.wms.model.BatchIdInfoModel
import com.tortarel.JustErp.app.wms.model.BatchIdListModel
import com.tortarel.JustErp.app.wms.model.BinSkuItem
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.Utility
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import java.math.BigDecimal

class ErpStockFreezePresenter(view: ErpStockFreezeView) : MVPBasePresenter<ErpStockFreezeView>(view) {

    /**
     * Result of the last bin or box check; its items list is the only source searched for
     * products, and its pack_id is sent with freeze and batch requests.
     */
    private var mBinCheckInfo: BinCheckResult? = null
    /**
     * Entry taken from mBinCheckInfo.items, not a copy, so changes to its freeze or batch fields
     * also show up in the cached list.
     */
    private var mCurrentBinSkuItem: BinSkuItem? = null

    /**
     * True when the checked code was a bin, false for a box; it is only assigned after a check
     * succeeds.
     */
    private var isBin: Boolean = false
    /**
     * Minus one, passed to onQtyLoad in place of a real value whenever a quantity is rejected or a
     * confirmation is cancelled.
     */
    private val mConstant_1: BigDecimal = DecimalUtil.toBigDecimal(-1)

    ////////////////////////////////////////////// 获取仓位或者箱信息 ////////////////////////////////////////////////

    fun loadBinInfo(inputStr: String) {
        if (isViewDisable) {
            return
        }

        val input = StringUtil.formatInput(inputStr)
        if (StringUtil.isEmpty(input)) {
            ToastUtil.getInstance().showToast("仓位不能为空")
            return
        }

        // Stored once the check succeeds so later steps keep the same mode: it picks the check
        // action here, the wording of the stock-limit error, the box confirmation and how a
        // successful freeze is applied.
        val inputIsBin = Utility.isBin(input)
        val checkAction = if (inputIsBin) "CheckBin" else "CheckPack"

        val list = ArrayList<Any>()
        list.add(input)

        JustRequestUtil.post(mView.context, "/app/wms/Pack/ItemCount.aspx#isAllowReturnValue=true", checkAction, list, object : RequestCallBack<Any>() {
            override fun onFailure(code: Int, msg: String) {
                if (isViewDisable) {
                    return
                }

                mView.showError(msg, 3)
            }

            override fun onSuccess(o: Any?, msg: String?) {
                if (isViewDisable) {
                    return
                }

                try {
                    val jsonObject = JSONObject.parseObject(o.toString())
                    // A null parse result replaces any earlier check, so a later freeze returns
                    // early until a new check succeeds.
                    mBinCheckInfo =
                        JSON.toJavaObject(jsonObject, BinCheckResult::class.java)

                    if (mBinCheckInfo == null) {
                        mView.showError(
                            mView.activity.getString(R.string.error_msg),
                            3
                        )
                        return
                    }

                    // The mode is taken from the input only at this point, so a failed check
                    // leaves the previous isBin in place.
                    isBin = inputIsBin
                    mView.onBinLoad()
                } catch (t: Throwable) {
                    mView.showError(mView.activity.getString(R.string.error_msg), 3)
                    t.printStackTrace()
                }
            }
        })
    }

    ////////////////////////////////////////////// 获取商品信息 ////////////////////////////////////////////////

    fun loadSkuInfo(input: String, skuId: String) {
        if (isViewDisable) {
            return
        }

        if (StringUtil.isEmpty(skuId)) {
            mView.showError("商品编码不能为空！", 1)
            return
        }

        // A false result from the activity's own check ends the lookup without any message from
        // here.
        if (!mView.activity.checkSkuId(skuId)) {
            return
        }

        CommonRequest.getSkuInfo(mView.activity, Scan.OnlyQuery, input, skuId) { info ->
            if (isViewDisable) {
                return@getSkuInfo
            }

            // With no response, the product on the view is cleared with a zero quantity before the
            // generic error is shown.
            if (info == null) {
                mView.onSkuIdLoad(null, null, BigDecimal.ZERO)
                mView.showError(mView.activity.getString(R.string.error_msg), 3)
                return@getSkuInfo
            }

            if (!info.IsSuccess) {
                mView.showError(info.ErrorMsg, 3)
                return@getSkuInfo
            }
            val sku = info.Obj as SkuInfo

            // When the view takes over with a product list, nothing is matched here.
            if (mView.needJumpSkuList(sku)) {
                return@getSkuInfo
            }

            // Matching uses the SkuId from the server response, not the typed code, and ignores
            // case; the view still receives the typed skuId.
            mCurrentBinSkuItem = getBinSkuItem(sku.SkuId)
            if (mCurrentBinSkuItem == null) {
                mView.onSkuIdLoad(null, null, BigDecimal.ZERO)
                mView.showError("仓位未包含该商品", 3)
            } else {
                // The item's current freeze quantity is offered as the default, so an already
                // frozen item shows what is frozen.
                val defaultQty = mCurrentBinSkuItem!!.freeze_qty
                mView.onSkuIdLoad(sku, skuId, defaultQty)
            }

        }
    }

    ////////////////////////////////////////////// 商品数量确认 ////////////////////////////////////////////////

    fun loadQty(qtyStr: String) {
        if (isViewDisable) {
            return
        }

        val qty = DecimalUtil.toBigDecimal(qtyStr)
        // Zero passes, and loadStockFreeze treats zero as clearing a box's freeze; only blank or
        // negative input is rejected here.
        if (StringUtil.isEmpty(qtyStr) || DecimalUtil.smallerThanZero(qty)) {
            mView.onQtyLoad(mConstant_1)
            mView.showError("请输入正确的数量！", 1)
            return
        }

        val item = mCurrentBinSkuItem
        if (item != null) {
            // Example: typing 12 for an item holding 10 is rejected, with the message naming bin
            // or box from isBin; with no current item this limit is skipped.
            if (DecimalUtil.greaterThan(qty, item.qty)) {
                mView.onQtyLoad(mConstant_1)
                mView.showError(
                    "输入数量${DecimalUtil.getShowBigDecimal(qty)}大于${if (isBin) "仓" else "箱"}内库存数量${DecimalUtil.getShowBigDecimal(
                        item.qty
                    )}", 3
                )
                return
            }
        }

        val skuQtyLimit = JustSP.get().skuQtyLimit
        // The check is at-or-above: with a limit of 100, typing 100 opens the dialog and 99 goes
        // straight through; cancelling reports -1.
        if (DecimalUtil.greaterOrEqualThan(qty, skuQtyLimit)) {
            DialogJst.sendConfrimMessage(
                mView.activity,
                "数量超过预设值，是否确认输入准确？",
                object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        mView.onQtyLoad(qty)
                    }

                    override fun onCancel() {
                        mView.onQtyLoad(mConstant_1)
                    }
                })
        } else {
            mView.onQtyLoad(qty)
        }
    }

    ////////////////////////////////////////////// 请求冻结 ////////////////////////////////////////////////

    fun loadStockFreeze(qty: BigDecimal, tryRemind: Boolean, isMultiBatch: Boolean) {
        if (isViewDisable) {
            return
        }

        // Both a checked bin and a matched product are required; otherwise the call does nothing
        // and shows nothing.
        if (mBinCheckInfo == null || mCurrentBinSkuItem == null) {
            return
        }

        // A box is frozen or unfrozen as a whole (the success path marks every item), so it is
        // confirmed first; confirming re-enters with tryRemind false so the dialog does not show
        // twice, and cancelling sends nothing.
        if (tryRemind && !isBin) {
            // A positive quantity gets the freeze wording; zero or less gets the unfreeze wording.
            val message = if (DecimalUtil.greaterThanZero(qty)) "实物箱只能整箱冻结，请确认" else {
                "实物箱只能整箱解冻，请确认"
            }
            DialogJst.sendConfrimMessage(
                mView.activity,
                message,
                object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        loadStockFreeze(qty, false, isMultiBatch)
                    }

                    override fun onCancel() {

                    }

                })
            return
        }

        val json = JSONObject()
        json["PackId"] = mBinCheckInfo!!.pack_id
        json["SkuId"] = mCurrentBinSkuItem!!.sku_id
        // Batch fields come from the current item as picked by the batch-aware getBinSkuItem or
        // written by setBatchInfo; ExpirationDate is left out when empty rather than sent blank.
        if (isMultiBatch) {
            json["BatchId"] = mCurrentBinSkuItem!!.pb_id
            json["ProducedDate"] = mCurrentBinSkuItem!!.pb_date
            if (StringUtil.isNotEmpty(mCurrentBinSkuItem!!.pb_expiration_date))
                json["ExpirationDate"] = mCurrentBinSkuItem!!.pb_expiration_date
            json["SupplierId"] = mCurrentBinSkuItem!!.pb_supplier
        }

        json["Qty"] = qty

        val list = ArrayList<Any>()
        // The whole request object travels as a single JSON string argument.
        list.add(json.toJSONString())

        JustRequestUtil.post(
            mView.context,
            "/app/wms/Wave/PickWave.aspx",
            "MobileModifyFreezeQty",
            list,
            object : RequestCallBack<Any>() {
                override fun onSuccess(any: Any?, msg: String?) {
                    if (isViewDisable) {
                        return
                    }

                    // The cache is updated to match the request instead of being reloaded: a bin
                    // only changes the current item, while a box sets every item to its full qty,
                    // or to zero when qty was zero. Example: box items holding 5 and 3 frozen with
                    // any non-zero qty become 5 and 3; with qty 0 both become 0.
                    if (isBin) {
                        mCurrentBinSkuItem!!.freeze_qty = qty
                    } else {
                        mBinCheckInfo!!.items.forEach {
                            if (it != null) {
                                it.freeze_qty = if (DecimalUtil.equalToZero(qty)) BigDecimal.ZERO
                                                        else it.qty
                            }
                        }
                    }

                    mView.onStockFreeze()
                    mView.showError("操作成功", 1)
                }

                override fun onFailure(code: Int, msg: String) {
                    if (isViewDisable) {
                        return
                    }

                    mView.showError(msg, 3)
                }
            })
    }

    /**
     * Needs a successful bin check beforehand, because pack_id is read with !!; the requested
     * batchId is handed back with the list to onBatchInfo.
     */
    fun getDefaultPackItemsBatchInfo(batchModel: BatchIdInfoModel, skuId: String) {
        val list = ArrayList<Any>()
        val json = JSONObject()
        json["warehouseType"] = ""
        json["skuId"] = skuId
        json["fromPackId"] = mBinCheckInfo!!.pack_id
        // batchInfo is the serialised model only when a batch id is present; otherwise it is an
        // empty string.
        json["batchInfo"] = if (StringUtil.isNotEmpty(batchModel.batchId)) JSON.toJSONString(
            batchModel
        ) else ""

        list.add(json.toJSONString())
        JustRequestUtil.post(
            mView.context,
            "/app/wms/ToPack/ToBin.aspx",
            "GetPackItemsBatchInfo",
            list,
            object : RequestCallBack<ArrayList<BatchIdListModel>>() {
                override fun onSuccess(mBatchModelList: ArrayList<BatchIdListModel>, msg: String?) {
                    if (isViewDisable) {
                        return
                    }

                    mView.onBatchInfo(mBatchModelList, batchModel.batchId)
                }

                override fun onFailure(code: Int, msg: String) {
                    if (isViewDisable) {
                        return
                    }

                    mView.showError(msg, 3)
                }
            })
    }

    /**
     * 检验供应厂商编码
     */
    fun checkSupplierCode(paramList: List<Any>) {
        // The parameters are sent unchanged, and the raw JSON result, which may be null, goes to
        // onCheckSupplier.
        JustRequestUtil.post(
            mView.context,
            "/app/wms/InCount/InCount.aspx",
            "CheckSupplierCode",
            paramList,
            object : RequestCallBack<JSONObject>() {
                override fun onSuccess(jsonObject: JSONObject?, msg: String?) {
                    if (isViewDisable) {
                        return
                    }

                    mView.onCheckSupplier(jsonObject)
                }

                override fun onFailure(code: Int, msg: String?) {
                    if (isViewDisable) {
                        return
                    }

                    mView.showError(msg, 3)
                }
            })
    }

    ////////////////////////////////////////////// 仓位商品查找 ////////////////////////////////////////////////

    private fun getBinSkuItem(skuId: String?): BinSkuItem? {
        // Returns the first item whose sku_id matches ignoring case; with several batches of one
        // product that is simply the first one listed, which the three-argument overload can later
        // replace. Returns null if nothing is loaded, skuId is null or no item matches.
        if (mBinCheckInfo?.items != null && skuId != null) {
            mBinCheckInfo!!.items.forEach {
                if (it != null) {
                    if (skuId.equals(it.sku_id, true)) {
                        return it
                    }
                }
            }
        }

        return null
    }

    /**
     * Narrows the match to the same product, batch id and production date, each compared ignoring
     * case, with two nulls counting as equal. Every matching item updates mCurrentBinSkuItem and
     * the view, so the last match wins; with no match, both stay as they were.
     */
    fun getBinSkuItem(skuId: String?, batchId: String?, produceDate: String?) {
        if (mBinCheckInfo?.items != null && skuId != null) {
            mBinCheckInfo!!.items.forEach {
                if (it != null) {
                    if (skuId.equals(it.sku_id, true)) {
                        if(batchId.equals(it.pb_id, true)
                            && produceDate.equals(it.pb_date, true)) {
                            mCurrentBinSkuItem = it
                            val defaultQty = mCurrentBinSkuItem!!.freeze_qty
                            mView.setFreezyQty(defaultQty)
                        }
                    }
                }
            }
        }
    }

    ////////////////////////////////////////////// get/set ////////////////////////////////////////////////

    val packId: String get() {
        // Throws NullPointerException unless a bin check has succeeded and reset(true) has not run
        // since.
        return mBinCheckInfo!!.pack_id
    }

    val binType: String get() {
        // Same precondition as packId.
        return mBinCheckInfo!!.pack_type
    }

    /**
     * reset(false) keeps the checked bin so another product can be scanned; reset(true) also
     * forgets the bin and sets isBin back to false.
     */
    fun reset(resetBin: Boolean) {
        if (resetBin) {
            isBin = false
            mBinCheckInfo = null
        }

        mCurrentBinSkuItem = null
    }

    /**
     * Writes the chosen batch straight onto the current item, which also changes the matching
     * entry in mBinCheckInfo.items; a current item must exist. The supplier id is stored as text
     * and sent that way by a multi-batch freeze.
     */
    fun setBatchInfo(batchId: String, produceDate: String, expirationDate: String, supplierId: Int) {
        mCurrentBinSkuItem!!.pb_id = batchId
        mCurrentBinSkuItem!!.pb_date = produceDate
        mCurrentBinSkuItem!!.pb_expiration_date = expirationDate
        mCurrentBinSkuItem!!.pb_supplier = supplierId.toString()
    }

    ////////////////////////////////////////////// 视图状态 ////////////////////////////////////////////////

    private val isViewDisable: Boolean
        get() {
            // True when there is no view or activity, or the activity is finishing; callbacks
            // check it so late server replies do not touch a closing screen.
            val activity = mView?.activity
            return activity == null || activity.isFinishing
        }
}
