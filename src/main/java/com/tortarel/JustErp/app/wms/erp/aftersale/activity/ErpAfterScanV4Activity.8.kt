package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.erp.aftersale.dialog.LidChangeDialog
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressConfigRespBean
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSaveGoodsReqBean
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSearchRespBean
import com.tortarel.JustErp.app.wms.erp.aftersale.presenter.AfterSalePicPresenter
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.style.bintable.BinItem

class ErpAfterScanV4Activity:ErpBaseActivity(),View.OnClickListener, TextView.OnEditorActionListener, AfterSalePicPresenter.IUploadPicView {
    private  val CODE_L_ID: Int
    private  val CODE_MOBILE: Int
    private  val CODE_RECEIVER_NAME: Int
    private  val CODE_BUYER_ID: Int

    internal lateinit var mEtExpressId: EditText
    private lateinit var mTvKeyType: TextView

    private var mSearchType: Int //搜索的方式
    private lateinit var mTvQuestionType: TextView
    private lateinit var mTvPromptMsg: TextView
    private lateinit var mEtBackUp: EditText
    private var mSkuSnLidList:ArrayList<String> = ArrayList<String>()
    private var mExpressConfig: ExpressConfigRespBean? = null
    private var isConfirming = false  //判断是否点击弹起确认框
    private var mPackts: ArrayList<ExpressSearchRespBean> = ArrayList<ExpressSearchRespBean>()
    internal var hasAsInfo = false
    private var curShopId: String? = null

    private fun saveData() {

        if (mPackts!!.size == 0) {
            showToast("退货商品为空，不能执行此操作!")
            isConfirming = false
            return
        }

        val req = ExpressSaveGoodsReqBean()
        req.message = ExpressSaveGoodsReqBean.MessageBean()
        req.items = ArrayList()
        req.message.remark = mEtBackUp.text.toString()
        req.message.searchValue.type = getSearchTypeEnum()
        req.message.searchValue.value = mEtExpressId.getText().toString()

        if (mSearchType == CODE_L_ID) {
            req.message.lId = mEtExpressId.getText().toString()
        } else if (mSearchType == CODE_MOBILE) {
            req.message.receiverMobile = mEtExpressId.getText().toString()
        } else if (mSearchType == CODE_RECEIVER_NAME) {
            req.message.receiverName = mEtExpressId.getText().toString()
        } else if (mSearchType == CODE_BUYER_ID) {
            req.message.shopBuyerId = mEtExpressId.getText().toString()
        }

        // A lId taken from the after-sale packs overrides the lId set from the search box above.
        // It is only applied when one is found.
        var targetLid: String = getTargetAsLid()
        if (StringUtil.isNotEmpty(targetLid)) {
            req.message.lId = targetLid
        }

        var alert = ""
        var skuCount = 0
        mPackts!!.forEach { itemVal ->
            if (StringUtil.isEmpty(itemVal.coId) || "0" == itemVal.coId) {
                itemVal.coId = getRealCoId()
            }
            
            var asErrorStr = "售后单" + itemVal.afterSale.asId
            itemVal.items.forEach { subItemVal ->
                if (subItemVal.currentQty + subItemVal.rQty > subItemVal.qty) {
                    asErrorStr += ", 商品[${subItemVal.skuId}]"
                }
                if (subItemVal.currentQty > 0) {
                    skuCount++
                }
            }
            // The "售后单" prefix never contains "商品", so this is true only when at least one SKU was
            // flagged.
            if (asErrorStr.contains("商品")) {
                alert += asErrorStr.trimIndent() + "\n"
            }

            // The per-pack question type changes only when the input is non-empty and differs. The
            // message-level flag below is set whenever the input is non-empty, even if it matches.
            val qtnInput = mTvQuestionType.text.toString().trim { it <= ' ' }
            if (StringUtil.isNotEmpty(qtnInput) && !StringUtil.equals(itemVal.afterSale.questionType, qtnInput)) {
                itemVal.afterSale.questionType = qtnInput
                itemVal.afterSale.isModifyQuestionType = true
            }
        }

        if (StringUtil.isNotEmpty(mTvQuestionType.text.toString())) {
            req.message.questionType = mTvQuestionType.text.toString()
            req.message.IsModifyQuestionType = true
        }
        req.message.confirmChange = JustSP.get().getBoolean("as_set_change_confirm")
        req.message.confirmRefund = JustSP.get().getBoolean("as_set_back_confirm")


        // Rebuilt on every save. changeExpInner reads it to compare pack lIds with the scanned
        // lId.
        mSkuSnLidList!!.clear()
        mPackts!!.forEachIndexed { index, itemPack ->
            val item = ExpressSaveGoodsReqBean.SkuItemBean().also {
                it.ownerCoId = itemPack.ownerCoId
                it.coId = itemPack.coId
                it.oId = itemPack.order.oId
                it.asId = itemPack.afterSale.asId
                it.type = itemPack.afterSale.type
                it.scanField = getSearchTypeEnum()
                it.scanFieldText = mTvKeyType.text.toString().trim()
                it.scanValue = mEtExpressId.text.toString().trim()
                it.soId = itemPack.order.soId // SOID
            }
            val sItems = ExpressSaveGoodsReqBean.SkuItemBean().items


            itemPack.items.forEach { sku ->
                val item2 = ExpressSaveGoodsReqBean.SkuItemBean.SkuItemInfoBean().also {
                    it.asIId = sku.asiId
                    it.oiId = sku.oiId
                    it.skuId = sku.skuId
                    it.type = sku.type
                    it.iId = sku.iId
                    it.qty = sku.qty
                    it.currentQty = sku.currentQty
                    it.isGift = sku.isGift

                    // 有售后单时取售后价，否则取订单价
                    val price =
                        if (StringUtil.isNotEmpty(itemPack.afterSale.asId) && itemPack.afterSale.asId!="0") {
                            sku.asPrice
                        } else {
                            if (sku.orderInfo != null) {
                                sku.orderInfo.price
                            } else {
                                null
                            }
                        }
                    // Price is sent only when calcAmount is on and a price was resolved. Otherwise
                    // it is null.
                    it.price = if (this@ErpAfterScanV4Activity.mExpressConfig != null) {
                        if (this@ErpAfterScanV4Activity.mExpressConfig!!.calcAmount && price != null) {
                            price
                        } else {
                            null
                        }
                    } else {
                        null
                    }

                    // With calcAmount on and a price, amount is price × currentQty, for example
                    // 12.5 × 2 = 25. Otherwise it is sku.amount if above zero, else
                    // orderInfo.amount, else sku.amount as is.
                    it.amount = if (this@ErpAfterScanV4Activity.mExpressConfig != null) {
                        if (this@ErpAfterScanV4Activity.mExpressConfig!!.calcAmount && price != null) {
                            DecimalUtil.multiply(price, sku.currentQty)
                        } else {
                            if (DecimalUtil.greaterThanZero(sku.amount)) {
                                sku.amount
                            } else {
                                if (sku.orderInfo != null) {
                                    sku.orderInfo.amount
                                } else {
                                    sku.amount
                                }
                            }
                        }
                    } else {
                        if (DecimalUtil.greaterThanZero(sku.amount)) {
                            sku.amount
                        } else {
                            if (sku.orderInfo != null) {
                                sku.orderInfo.amount
                            } else {
                                sku.amount
                            }
                        }
                    }

                    it.defectiveQty = sku.defectiveQty
                    it.custom1Qty = sku.custom1Qty
                    it.custom2Qty = sku.custom2Qty
                    it.custom3Qty = sku.custom3Qty
                    it.custom4Qty = sku.custom4Qty
                    it.custom5Qty = sku.custom5Qty
                    it.custom6Qty = sku.custom6Qty
                    it.custom7Qty = sku.custom7Qty
                    it.custom8Qty = sku.custom8Qty
                    it.custom9Qty = sku.custom9Qty
                    it.custom10Qty = sku.custom10Qty

                    it.des = sku.des
                    // Zero or negative bin ids are sent as null, not as "0".
                    it.buId = if (sku.buId == 0 || sku.buId < 0) null else sku.buId.toString()
                    it.defectiveBuId = if (sku.defectiveBuId == 0 || sku.defectiveBuId < 0) null else sku.defectiveBuId.toString()
                    it.create = sku.create

                    it.skuSns = sku.skuSns
                    it.packSns = sku.packSns
                    it.batchId = sku.batchId
                    // This is the 1-based position of the pack, so every SKU of the same pack
                    // shares one printId.
                    it.printId = index + 1

                    it.supplierId = sku.supplierId
                    it.supplierName = sku.supplierName
                    it.producedDate = sku.producedDate
                    it.expirationDate = sku.expirationDate

                    it.name = sku.name
                    it.combineSkuId = sku.combineSkuId
                    it.pic = sku.pic
                    it.propertiesValue = sku.propertiesValue
                    it.skuType = sku.skuType

                    it.LId = itemPack.afterSale.lId
                }

                sItems.add(item2)
            }

            item.run {
                items.addAll(sItems)
                req.items.add(item)
                if (StringUtil.isNotEmpty(itemPack.afterSale.lId)) mSkuSnLidList!!.add(itemPack.afterSale.lId)
            }

        }

        // The shop id is sent only when there is no after-sale info.
        if (!hasAsInfo) {
            req.message.shopId = curShopId
        }
        // This runs after the request is fully built, so a save with every currentQty at 0 builds
        // the request but never submits it.
        if (skuCount == 0) {
            showToast("请扫描商品和数量")
            return
        }

        // 弹框提示
        if (StringUtil.isNotEmpty(alert) && hasAsInfo) {
            alert += "\n实退数超申请数, 是否确认收货？"
            DialogJst.sendConfrimMessage(
                this,
                alert,
                object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        changeExpInner(req)
                    }

                    override fun onCancel() {

                    }
                })
        } else {
            changeExpInner(req)
        }
    }

    /**
     * Returns the afterSale.lId of the first pack whose order remark is not "系统自动判断" and whose lId
     * is non-empty, or "" if there is none. If anything in the loop throws, the value found so far
     * is returned, which may be "".
     */
    private fun getTargetAsLid(): String {
        var targetAsLid = ""
        try {
            for (pack in this.mPackts) {
                val remark = pack.order.remark
                if (StringUtil.equals("系统自动判断", remark)) {
                    continue
                }
                // A pack with an empty lId does not stop the search. The loop only breaks on the
                // iteration after a non-empty lId was taken.
                if (StringUtil.isNotEmpty(targetAsLid)) {
                    break
                } else {
                    targetAsLid = pack.afterSale.lId
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return targetAsLid
    }

    private fun changeExpInner(reqInput: ExpressSaveGoodsReqBean){
        val fischExpressNo = mTvPromptMsg.text.toString().trim { it <= ' ' }
        // The prompt text minus its "快递单号:" label gives the original tracking number to offer as
        // the overwrite value.
        val orginExpressNo = fischExpressNo.replace("快递单号:","")
        // This path returns after showing the dialog, so the lId comparison below is skipped.
        // Confirming overwrites lId and sets isModifyLId; cancelling submits nothing.
        if (StringUtil.isNotEmpty(orginExpressNo) && hasAsInfo) {
            DialogJst.sendConfrimMessage(
                this,
                "收货快递单号与售后单原快递单号不一致，是否确认覆盖快递单号信息为 $orginExpressNo",
                object : DialogJst.OnActionListener {
                    override fun onConfirm() {
                        reqInput.message.lId = orginExpressNo
                        reqInput.message.isModifyLId = true
                        commitInner(reqInput)
                    }

                    override fun onCancel() {

                    }
                })
            return
        }
        
        if (mSkuSnLidList!!.isNotEmpty() ) {
            val list: MutableList<BinItem> = java.util.ArrayList<BinItem>()
            var expId = ""
            // expId is filled only when searching by lId. Otherwise no lId can differ, so the
            // request is submitted directly.
            if (isSearchLid()) {
                expId = mEtExpressId.getText().toString()
            }
            for (lid in mSkuSnLidList!!) {
                //sn 扫出的lid 与 快递面单中的lid不一致才 去修改lid
                val conditionA = StringUtil.isNotEmpty(expId) && !TextUtils.equals(expId, lid)
                if (conditionA) {
                    // Each mismatch adds a pair: the pack's lId first, then the scanned one.
                    list.add(BinItem("", lid))
                    list.add(BinItem("", expId))
                }
            }
            if (list.isNotEmpty()) {
                val dialog = LidChangeDialog(this)
                // "close" dismisses without submitting. "confirm" replaces lId before submitting.
                // Any other action submits the request unchanged.
                dialog.setBtnClickListener { action ->
                    if (TextUtils.equals(action, "close")) {
                        dialog.dismiss()
                    } else {
                        if (TextUtils.equals(action, "confirm")) {
                            //若不修改则不传递isModifyLid
                            reqInput.message.lId = expId
                            reqInput.message.isModifyLId = true
                        }
                        commitInner(reqInput)
                        dialog.dismiss()
                    }
                }
                dialog.show(list)
            }else{
                commitInner(reqInput)
            }
        }else{
            commitInner(reqInput)
        }
    }

}
