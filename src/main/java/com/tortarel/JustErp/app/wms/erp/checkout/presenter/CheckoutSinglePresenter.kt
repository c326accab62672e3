/*
 * Handles scans during single-item checkout: each barcode is split into a SKU and an optional
 * prefix code, then routed to the omni-channel wave path, the gift check, a local lookup, a server
 * lookup or a locally built temporary SKU. The resolved SKU, the raw sub-barcode, the prefix and
 * any entered SN are kept in fields until doCheckout passes them to the base checkout with a
 * quantity of 1. The expected order is doSkuIdEnter or doCheckout(skuInfo), optionally
 * doInputSnEnter, then doCheckout. Gift lines are counted only locally, through checkoutGift,
 * doGiftQtyEnter and doGiftCheckout. resetOnceCheck clears the per-scan fields between items.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.presenter

import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutSingleSubmitOrderBean
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.util.SkuUtil
import com.tortarel.JustErp.lib.logic.util.Utility
import com.tortarel.JustErp.lib.utils.CommonUtil

class CheckoutSinglePresenter(mView: CheckoutSinglePresenter.CheckoutSingleView, isCheckGift: Boolean, isInputSn: Boolean) : CheckoutSingleBasePresenter<CheckoutSinglePresenter.CheckoutSingleView>(mView) {
    /**单据主动设置的CheckOption*/
    private var isCheckGift: Boolean = false
    var isInputSn: Boolean = false

    /**
     * Holds the raw barcode when it differs, ignoring case, from the parsed SKU, and null
     * otherwise; it is passed as the second checkout argument.
     */
    private var mOnceSkuIdBySub: String? = null

    /**
     * Set only when the PrefixCode config is on and the parsed prefix is non-empty. A later scan
     * without a prefix leaves the previous value in place until resetOnceCheck.
     */
    private var mSupperCode: String? = null
    private var mSkuInfo: SkuInfo? = null
    private var mInputSn: String? = null

    init {
        this.isCheckGift = isCheckGift
        this.isInputSn = isInputSn
    }

    fun setCheckGift(isCheckGift: Boolean) {
        this.isCheckGift = isCheckGift
    }

    /**
     * 处理扫描的条码，判断是sku，还是其他条码
     * **/
    fun doSkuIdEnter(barcode: String, isSureSkuId: Boolean = false) {
        var skuId: String? = barcode
        val skuidMap = Utility.formatSkuIdWithPerfix(skuId)
        skuId = skuidMap["sku"]
        if (WmsConfig.getInstance().getConfig().PrefixCode) {
            val supperCode = skuidMap["perFix"]
            if (StringUtil.isNotEmpty(supperCode)) {
                mSupperCode = supperCode
            }
        }
        // The prefix has already been stored before this null check, so a barcode that yields no
        // SKU can still change mSupperCode.
        if (skuId == null) return

        //全渠道的相关逻辑
        if (isANWave) {
            super.doSkuANEnter(skuId)
            return
        }
        // 校验赠品
        if (mOrderList != null && isCheckGift) {
            // The gift search uses the raw barcode, not the parsed skuId.
            checkoutGift(barcode)
            return
        }
        // For example, barcode "ABC" parsed to sku "abc" counts as equal, so no sub-barcode is
        // kept.
        if (StringUtil.equalsIgnoreCase(barcode, skuId)) {
            mOnceSkuIdBySub = null
        } else {
            mOnceSkuIdBySub = barcode
        }
        // 不需要输入sn且不强制扫描唯一码时，先通过本地查找
        var skuInfo: SkuInfo? = null
        // The local lookup is skipped whenever an SN must be typed or a unique code must be
        // scanned, which forces the server path below.
        if (!isInputSn && !WmsConfig.getInstance().getConfig().IsForceScanSkuSnByCheckOut) {
            skuInfo = findSkuIdLocal(skuId, isSureSkuId)
        }
        if (skuInfo != null) {

            // Single-item checkout rejects SKUs whose small-pack quantity is above 1, on both the
            // local and the server path.
            if(skuInfo.SubPackQty > 1){
                mView.onSkuLoaded(-1, "一单一货不支持小包装数量大于1", null)
                return
            }

            mSkuInfo = skuInfo
            mView.onSkuLoaded(0, null, skuInfo)
        } else {
            // 1. 如果有生产批次补录，必须从服务端获取SKU
            // 2.只要是单据限制了一单多货的情况，所有的商品必须要从服务端获取到，不能本地创建
            // 3. 如果唯一码管控状态为3、需要输入sn或启用了唯一码
            // 4. 服务端
            if (WmsConfig.getInstance().getConfig().ProducedBatchSkuPack || WmsConfig.getInstance().getConfig().checkoutonetomoreskupick ||
                WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3 || isInputSn || WmsConfig.getInstance().getConfig().SkuSnActivated) {
                getSkuInfoAuto(skuId) { ajaxInfo ->
                    if (!ajaxInfo.IsSuccess) {
                        mView.onSkuLoaded(-1, ajaxInfo.ErrorMsg, null)
                        return@getSkuInfoAuto
                    }
                    val skuInfo = ajaxInfo.Obj as SkuInfo
                    if(skuInfo.SubPackQty > 1){
                        mView.onSkuLoaded(-1, "一单一货不支持小包装数量大于1", null)
                        return@getSkuInfoAuto
                    }
                    // This changes the shared config flag, so every later scan also skips the
                    // local lookup at the check above.
                    if (WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                        WmsConfig.getInstance().getConfig().IsForceScanSkuSnByCheckOut = true
                    }
                    // The must-scan-SN rejection is checked first. SN SKUs under control status 3
                    // go to loadSkuSnBins without being stored in mSkuInfo.
                    if (SkuUtil.isInvalidByCheckoutMustScanSn(skuInfo)) {
                        mView.onSkuLoaded(-1, "开启验货出库强制扫描唯一码，请扫描唯一码/序列号", null)
                    } else if (SkuUtil.isSkuSn(skuInfo) && WmsConfig.getInstance().getConfig().GetSkuSnControlStatus == 3) {
                        loadSkuSnBins(skuInfo)
                    } else {
                        mSkuInfo = skuInfo
                        mView.onSkuLoaded(0, null, skuInfo)
                    }
                }
            } else { // 4.从本地进行创建
                // mSkuInfo is not assigned here; this SKU reaches checkout only when passed back
                // through doCheckout(skuInfo), which stores it.
                val skuInfo = SkuInfo()
                skuInfo.SkuId = skuId
                skuInfo.localTempData = true //本地临时创建的商品
                mView.onSkuLoaded(0, null, skuInfo)
            }
        }
    }

    /**
     * 输入sn
     * **/
    fun doInputSnEnter(value: String) {
        mInputSn = value
        mView.onInputSnLoaded()
    }

    fun doCheckout(skuInfo: SkuInfo) {
        mSkuInfo = skuInfo
        doCheckout()
    }

    /**
     * In an omni-channel wave, validBarcode is sent as-is with no SN, and mSkuInfo is not
     * required.
     */
    fun doCheckout(validBarcode: String? = null) {
        if (isANWave) {
            checkout(validBarcode, mOnceSkuIdBySub, 1, null, mSupperCode)
        } else {
            if (mSkuInfo == null) {
                mView.onCheckoutLoaded(-1, "必须输入商品编码", null, null)
                return
            }
            var skuId: String?
            if (SkuUtil.isSkuSn(mSkuInfo)) {
                skuId = mSkuInfo!!.srcScanTxt
            } else {
                skuId = mSkuInfo!!.SkuId
            }
            checkout(skuId, mOnceSkuIdBySub, 1, mInputSn, mSupperCode)
        }
    }

    private fun checkoutGift(barcode: String?) {
        val sku = findSku(barcode)
        if (sku == null) {
            mView.onSkuLoaded(-1, "订单不包含该商品品", null)
            return
        }
        // Gift lines whose checked quantity already reaches the ordered quantity are rejected.
        if (sku.qty <= sku.checked_qty) {
            mView.onSkuLoaded(-1, "该商品已验完", null)
            return
        }

        mView.onSkuGiftLoaded(0, null, sku)
    }

    fun doGiftQtyEnter(skuId: String, qty: Int) {
        val skuBean = findSku(skuId) ?: return
        // Example: qty 5 with 3 checked leaves 2, so entering 3 fails.
        if ((skuBean.qty - skuBean.checked_qty) < qty) {
            mView.onGiftQtyLoadFail("扫描数量已大于未检验商品数量")
            return
        }
        doGiftCheckout(skuBean, qty)
    }

    fun doGiftCheckout(sku: CheckoutSingleSubmitOrderBean.Sku, qty: Int) {
        // Only the in-memory count changes here; nothing is submitted.
        sku.checked_qty = sku.checked_qty + qty
        mView.onGiftCheckLoaded()
    }

    /**
     * Sums the unchecked remainder of gift lines in the first order. For example, gift lines of
     * 2/0 and 3/3 (qty/checked) give 2.
     */
    val giftQty: Int get() {
        var qty = 0
        if (CommonUtil.isNotEmptyList(mOrderList)) {
            for (sku in mOrderList!![0].items) {
                if (sku.is_gift && sku.checked_qty < sku.qty) {
                    qty += sku.qty - sku.checked_qty
                }
            }
        }
        return qty
    }

    /**
     * 在第一张订单的商品中查找sku_id或sku_code匹配的商品
     * */
    private fun findSku(skuId: String?, isGift: Boolean = true): CheckoutSingleSubmitOrderBean.Sku? {
        // Only the first order is searched, and the first line whose sku_id or sku_code matches,
        // ignoring case, is returned. With the default isGift, non-gift lines are skipped.
        if (CommonUtil.isNotEmptyList(mOrderList)) {
            for (sku in mOrderList!![0].items) {
                if ((isGift && !sku.is_gift))
                    continue

                if (StringUtil.equalsIgnoreCase(skuId, sku.sku_id) || StringUtil.equalsIgnoreCase(skuId, sku.sku_code)) {
                    return sku
                }
            }
        }
        return null
    }

    override fun reset() {
        super.reset()
        // Passing true clears the loaded order as well as the per-scan fields.
        resetOnceCheck(true)
    }

    override fun resetOnceCheck(isClearOrder: Boolean) {
        super.resetOnceCheck(isClearOrder)
        mSupperCode = null

        mOnceSkuIdBySub = null
        mSkuInfo = null
        mInputSn = null
    }

    /**
     * Callbacks the view implements for the gift, gift-quantity and SN-input steps, in addition to
     * the base view's SKU and checkout callbacks.
     */
    interface CheckoutSingleView : CheckoutSingleBasePresenter.CheckoutSingleBaseView {
        fun onGiftCheckLoaded()
        fun onGiftQtyLoadFail(msg: String?)
        fun onInputSnLoaded()
        fun onSkuGiftLoaded(status: Int, msg: String?, sku: CheckoutSingleSubmitOrderBean.Sku?)
    }
}
