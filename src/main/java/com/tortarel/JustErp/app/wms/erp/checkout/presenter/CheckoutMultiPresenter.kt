/*
 * Scans from a checkout screen are checked against the items of one loaded order, and each
 * accepted scan is added to that item's checked_qty until a final checkout request is sent. A
 * tracking-number scan (doLidEnter), or a first code scanned with no order loaded
 * (doLoadOrderByOther), loads the order into mCheckoutOrder through onOrderLoadedInner. doSkuEnter
 * then looks for the scanned code in the local order, or asks the server about it, and stores the
 * match in mFindBean. doSnEnter can attach a serial or box serial to that match, doQtyEnter and
 * doSkuCheckout add the counts, and doCheckout sends the result. Results go back through
 * CheckoutMultiView callbacks, where 0 means success and -1 means failure; reset clears the
 * per-order state.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.presenter

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.EditText
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.delivery.model.MultiPackageBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutMultiInfoBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutMultiRespBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutMultiRespBean.Sku
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutMultiRespBean.SubPack
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutMultiSkuFindBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.HangSkuBean
import com.tortarel.JustErp.app.wms.erp.checkout.ui.ErpCheckoutMultiActivity
import com.tortarel.JustErp.app.wms.model.SearchSkuByAll
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.AppConfig
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.DataWrapperItem
import com.tortarel.JustErp.lib.logic.model.PackSearchModel
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.SkuUtil
import com.tortarel.JustErp.lib.logic.util.Utility
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import com.tortarel.JustErp.lib.utils.CommonUtil
import java.util.Collections

/**
 * The activity passed in serves as the view, and mView.activity is the context for every request,
 * dialog and string resource used below.
 */
class CheckoutMultiPresenter(mView: ErpCheckoutMultiActivity) :
    MVPBasePresenter<CheckoutMultiPresenter.CheckoutMultiView>(mView) {
    /**
     * Box ids accepted by doLoadPackInfo. doSkuEnter rejects a box id already in this list. When
     * the list is not empty and IsMultiplePack is on, doCheckout sends CheckoutByPack with these
     * ids.
     */
    private val mPackList = ArrayList<String>()
    /**
     * Uppercased serial and box-serial codes already counted. Only doSkuCheckout adds to this set,
     * while doSkuEnter and doSnEnter reject any code found in it, so "ab1" and "AB1" count as the
     * same code.
     */
    private val mSnSet = HashSet<String>()
    /**
     * Packing-material counts keyed by PackageId. doPackageEnter adds to them, the checkout
     * builders receive them, and getPackageMaterial hands out this same list object.
     */
    private val mPackageList = ArrayList<MultiPackageBean>()

    /**
     * The loaded order, or null when none is loaded. Only onOrderLoadedInner sets it and reset
     * clears it. Scans change the checked_qty of its Items directly on these objects.
     */
    private var mCheckoutOrder: CheckoutMultiRespBean? = null
    /**
     * The item matched by the last successful scan. doSkuEnter clears it first and sets it again,
     * directly or from an async check, only after every check passes. Until then doQtyEnter does
     * nothing.
     */
    private var mFindBean: CheckoutMultiSkuFindBean? = null
    /**
     * Increased after a successful Checkout or Package request and by addCheckoutNumber. reset
     * does not clear it, so the header count runs across orders.
     */
    private var mNumber = 0 //验货单数
    /**
     * The packing material from doPackageEnter, stored as a Sku whose qty and checked_qty both
     * equal the order qty. onOrderLoadedInner copies the new order's qty into it again.
     */
    private var mPackageBean: Sku? = null
    /**
     * Read only by isCheckFinish, and only when GifeCheckout is on. It is changed through
     * setCheckGift and reset leaves it as it is.
     */
    private var isCheckGift = true //验货完成是否包括赠品

    /**
     * Only pairs where one side has nothing left to check are ordered, by remaining count. All
     * other pairs compare equal, so the stable Collections.sort keeps their server order. Example:
     * remaining 0 against remaining 3 gives 3, so the item with nothing left sorts after it.
     */
    private var mCheckInfoComparator =
        Comparator<Sku> { sku1, sku2 ->
            val left =
                sku1.qty - sku1.checked_qty
            val right =
                sku2.qty - sku2.checked_qty
            return@Comparator if (left == 0 || right == 0) right - left else 0
        }

    /**
     * The scan is filtered with replaceAllExceptMathLetter and its spaces are removed, then sent
     * with the ShowDisplayPicker flag as one JSON string parameter. An empty response body is
     * routed to onFailure, so the view always receives onLidLoaded with either status 0 and the
     * order or -1 and a message.
     */
    fun doLidEnter(text: String) {
        val value = StringUtil.replaceAllExceptMathLetter(text)
        val params = ArrayList<Any>()
        val jsonStr = JSONObject()
        jsonStr.put("lid", value.replace(" ".toRegex(), ""))
        jsonStr.put("showDisplayPicker", WmsConfig.getInstance().config.ShowDisplayPicker)
        params.add(jsonStr.toJSONString())
        JustRequestUtil.post(mView.activity,
            "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
            "LoadOrderByLidNew",
            params, object : RequestCallBack<CheckoutMultiRespBean>() {
                override fun onSuccess(checkoutOrder: CheckoutMultiRespBean?, msg: String?) {
                    if (checkoutOrder == null) {
                        onFailure(0, mView.activity.getString(R.string.error_msg))
                        return
                    }
                    // The check uses the raw text, not the filtered value. For example "Q---88"
                    // sets the flag, and doCheckout later sends OtherOutCheckOut with
                    // buildCheckoutQParam instead of Checkout.
                    checkoutOrder.isLocalCodeQ = text.lowercase().startsWith("q---")
                    // Runs before onLidLoaded, so the view gets onOrderLoaded, with labels applied
                    // and items sorted, before the status callback.
                    onOrderLoadedInner(checkoutOrder)
                    mView.onLidLoaded(0, null, checkoutOrder)
                }

                override fun onFailure(code: Int, msg: String) {
                    mView.onLidLoaded(-1, msg, null)
                }
            })
    }

    /**
     * Runs when a code is scanned before any order is loaded. It needs SkuSnActivated or OrderCode
     * to be on. SkuSnActivated wins and picks LoadOrderBySkusn; otherwise LoadOrderByOrderCode is
     * used. Failures are reported through onSkuLoaded because the user was scanning an item.
     */
    private fun doLoadOrderByOther(skuId: String) {
        if (!WmsConfig.getInstance().config.SkuSnActivated &&
            !WmsConfig.getInstance().config.OrderCode
        ) {
            mView.onSkuLoaded(-1, mView.activity.getString(R.string.error_msg), null)
            return
        }
        val params = ArrayList<Any>()
        params.add(skuId)
        JustRequestUtil.post(mView.activity, "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
            if (WmsConfig.getInstance().config.SkuSnActivated) "LoadOrderBySkusn" else "LoadOrderByOrderCode",
            params, object : RequestCallBack<CheckoutMultiRespBean>() {
                override fun onSuccess(checkoutMultiRespBean: CheckoutMultiRespBean?, msg: String?) {
                    if (checkoutMultiRespBean == null) {
                        onFailure(0, mView.activity.getString(R.string.error_msg))
                        return
                    }
                    onOrderLoadedInner(checkoutMultiRespBean)
                    // mCheckoutOrder is set by this point, so calling again with the extracted
                    // code runs the local matching and counts the same scan into the new order,
                    // instead of reloading.
                    doSkuEnter(skuId)
                }

                override fun onFailure(code: Int, msg: String) {
                    mView.onSkuLoaded(-1, msg, null)
                }
            })
    }

    /**
     * Finds the order line for a scanned code and prepares mFindBean. isSureSkuId means text is
     * already a known sku_id, for example from a picker or a server lookup. In that case only
     * direct sku_id and combine-child matches are tried, and skuInfo carries the server lookup
     * data (serial, box serial, sub-pack). No match leads to a box lookup or a server SKU lookup.
     * One match goes through the validations below. Several matches open a picker.
     */
    fun doSkuEnter(text: String, isSureSkuId: Boolean = false, skuInfo: SkuInfo? = null) {
        var mSkuId: String? = null
        var mSubPack: SubPack? = null
        // Cleared before any early return so that a failed scan leaves no stale match for
        // doQtyEnter to count.
        mFindBean = null
        // The result map holds the code under "sku" and a prefix under "perFix". The prefix is
        // kept only when PrefixCode is on and the prefix is not empty.
        val skuTemp = Utility.formatSkuIdWithPerfix(text)
        val skuIdTemp = skuTemp["sku"]
        val skuPerfix = if (WmsConfig.getInstance().config.PrefixCode && StringUtil.isNotEmpty(skuTemp["perFix"])) skuTemp["perFix"] else null
        // No code part means the method returns without any view callback.
        if (skuIdTemp == null) {
            return
        }
        if (mCheckoutOrder == null) {
            doLoadOrderByOther(skuIdTemp)
            return
        }
        // Uppercased to match how doSkuCheckout stores codes in mSnSet, so a scan that only
        // differs in letter case is still rejected as a repeat.
        val checkSn = skuIdTemp.uppercase()
        if (mSnSet.contains(checkSn)) {
            //验货信息包含该商品 则提示 (防止重复扫描同一序列号)
            mView.onSkuLoaded(-1, "唯一码重复扫描", null)
            return
        }
        // Remembers the first matching line even if it is fully checked. When no unchecked line
        // matches, this line is used anyway, so the user sees the already-checked message instead
        // of not-found.
        var skuFind: Sku? = null
        // The local search below runs only for a sure id, when the current owner is not the
        // all-owner id, or when IsAutoMultipleOwner is on. In all-owner mode without that flag the
        // list stays empty and the code goes straight to the server lookup at the end.
        val skuFindList = ArrayList<Sku>()
        //逻辑修改，传isSureSkuId只根据skuid找，不传isSureSkuId才去找原商品编码
        if (isSureSkuId || !isByAll() || WmsConfig.getInstance().config.IsAutoMultipleOwner) {
            // Direct sku_id pass: the first unchecked line wins. Example: two lines with the same
            // sku_id where the first is done and the second has 2 left; the second line is picked.
            for (mSku in mCheckoutOrder!!.Items) {
                if (!StringUtil.equalsIgnoreCase(mSku.sku_id, skuIdTemp)) {
                    continue
                }
                if (skuFind == null) {
                    skuFind = mSku
                }
                if (mSku.isChecked()) {//检查当前商品是否全部已经验过
                    continue
                }
                skuFindList.add(mSku)
                break
            }
            //如果没有找到待验货的商品，则继续查找
            if (CommonUtil.isEmptyList(skuFindList) && skuFind != null) {
                // Fallback to the fully checked line, so that the single-match branch reports it
                // as already checked.
                skuFindList.add(skuFind)
            }
            //加载组合装拆分子件信息时，skuid找不到sku_id,然后去找CombineItems中的子件,skuid找到了则不需要找source_sku_id
            if (isSureSkuId && CommonUtil.isEmptyList(skuFindList) &&
                CommonUtil.isNotEmptyList(mCheckoutOrder!!.CombineItems)
            ) {
                // For a sure id only, combine lines are searched with the same first-unchecked
                // rule when no ordinary line matched.
                for (mSku in mCheckoutOrder!!.CombineItems) {
                    if (!StringUtil.equalsIgnoreCase(mSku.sku_id, skuIdTemp)) {
                        continue
                    }
                    if (skuFind == null) {
                        skuFind = mSku
                    }
                    if (mSku.isChecked()) {//检查当前商品是否全部已经验过
                        continue
                    }
                    skuFindList.add(mSku)
                    break
                }
            }

            // All fallback lookups are skipped only when both checkoutonetomoreskupick and
            // IsMultipleSkuCodeForceShow are on.
            if (!WmsConfig.getInstance().config.checkoutonetomoreskupick ||
                !WmsConfig.getInstance().config.IsMultipleSkuCodeForceShow
            ) {
                //根据Skusns序列号查找
                if (!isSureSkuId && CommonUtil.isEmptyList(skuFindList) &&
                    CommonUtil.isNotEmptyMap(mCheckoutOrder!!.Skusns)
                ) {
                    // Skusns maps a scanned code to an item's sku_id. The mapped line is taken
                    // whether or not it is fully checked, and the single-match branch then reports
                    // that state.
                    for (skuIdo in mCheckoutOrder!!.Skusns.keys) {
                        if (!StringUtil.equalsIgnoreCase(skuIdo, skuIdTemp)) {
                            continue
                        }
                        val skuIdOld = mCheckoutOrder!!.Skusns[skuIdo]
                        if (skuIdOld != null) {
                            for (mSku in mCheckoutOrder!!.Items) {
                                if (!StringUtil.equalsIgnoreCase(mSku.sku_id, skuIdOld)) {
                                    continue
                                }
                                skuFindList.add(mSku)
                                // Storing the scanned code here makes it the serial of the find
                                // bean. It also lets the forced-serial check further down accept
                                // this scan without a skuInfo.
                                mSkuId = skuIdTemp
                                break
                            }
                        }
                        break
                    }
                }
                //根据商品编码查找
                if (!isSureSkuId && CommonUtil.isEmptyList(skuFindList)) {
                    // sku_code pass. With checkoutonetomoreskupick on, every distinct unchecked
                    // line sharing the code is collected, which can give several matches and so a
                    // picker. With it off, the first-unchecked rule applies as in the sku_id pass.
                    find@ for (mSku in mCheckoutOrder!!.Items) {
                        if (!StringUtil.equalsIgnoreCase(mSku.sku_code, skuIdTemp)) {
                            continue
                        }
                        if (WmsConfig.getInstance().config.checkoutonetomoreskupick) {
                            var isExist = false
                            for (bean in skuFindList) {
                                if (StringUtil.equalsIgnoreCase(bean.sku_id, mSku.sku_id)) {
                                    isExist = true
                                    break
                                }
                            }
                            //一个商品编码对应多个商品
                            if (!isExist && !mSku.isChecked()) {
                                // The duplicate test compares sku_id, so two lines of the same sku
                                // under one code give a single entry.
                                skuFindList.add(mSku)
                            }
                            continue
                        }
                        if (skuFind == null) {
                            skuFind = mSku
                        }
                        if (mSku.isChecked()) {//检查当前商品是否全部已经验过
                            continue
                        }
                        skuFindList.add(mSku)
                        break
                    }
                    //如果没有找到待验货的商品，则继续查找
                    if (CommonUtil.isEmptyList(skuFindList) && skuFind != null) {
                        skuFindList.add(skuFind)
                    }
                }

                //如果仍然没有找到，则根据商品编码的子编码/附属编码查找
                if (!isSureSkuId && CommonUtil.isEmptyList(skuFindList)) {
                    // Pass over each item's other_skuids list, using the same first-unchecked rule
                    // and fallback as the earlier passes.
                    for (mSku in mCheckoutOrder!!.Items) {
                        if (CommonUtil.isEmptyList(mSku.other_skuids)) {
                            continue
                        }
                        var isFound = false
                        for (mSkuOid in mSku.other_skuids) {
                            if (StringUtil.equalsIgnoreCase(mSkuOid, skuIdTemp)) {
                                isFound = true
                                break
                            }
                        }
                        if (!isFound) {
                            continue
                        }
                        if (skuFind == null) {
                            skuFind = mSku
                        }
                        if (mSku.isChecked()) {//检查当前商品是否全部已经验过
                            continue
                        }
                        skuFindList.add(mSku)
                        break
                    }
                    //如果仍然没有找到，则继续查找
                    if (CommonUtil.isEmptyList(skuFindList) && skuFind != null) {
                        skuFindList.add(skuFind)
                    }
                }

                //如果仍然没有找到商品，按装箱条码查找
                if (!isSureSkuId && CommonUtil.isEmptyList(skuFindList)) {
                    // Box-barcode pass. SkuPackList maps a code to its SubPack entries. The
                    // SubPacks are tried in order, and the first one whose SkuId has an unchecked
                    // line wins, with that SubPack kept as mSubPack.
                    var subPacks: List<SubPack>? = null
                    if (CommonUtil.isNotEmptyMap(mCheckoutOrder!!.SkuPackList)) {
                        for (skuCodeTemp in mCheckoutOrder!!.SkuPackList.keys) {
                            if (StringUtil.equalsIgnoreCase(skuCodeTemp, skuIdTemp)) {
                                subPacks = mCheckoutOrder!!.SkuPackList[skuCodeTemp]
                                break
                            }
                        }
                    }
                    if (CommonUtil.isNotEmptyList(subPacks)) {
                        var packFind: SubPack? = null
                        for (subTemp in subPacks!!) {
                            find@ for (mSkuTemp in mCheckoutOrder!!.Items) {
                                if (!StringUtil.equalsIgnoreCase(mSkuTemp.sku_id, subTemp.SkuId)) {
                                    continue@find
                                }
                                // skuFind is still null whenever this pass runs, because every
                                // earlier pass that sets it also fills the list. So the first
                                // matched line and its SubPack are what the fallback below uses.
                                if (skuFind == null) {
                                    mSubPack = subTemp
                                    skuFind = mSkuTemp
                                }
                                if (mSkuTemp.isChecked()) {//检查当前商品是否全部已经验过
                                    continue@find
                                }
                                skuFindList.add(mSkuTemp)
                                packFind = subTemp
                                break@find
                            }
                            if (!CommonUtil.isEmptyList(skuFindList)) {
                                break
                            }
                        }
                        //如果仍然没有找到，则继续查找
                        if (CommonUtil.isEmptyList(skuFindList) && skuFind != null) {
                            skuFindList.add(skuFind)
                        } else {
                            // On a hit, packFind is the SubPack of the chosen line. Its SubPackQty
                            // later multiplies each counted unit.
                            mSubPack = packFind
                        }
                    }
                }

                //在组合装明细中查找
                if (CommonUtil.isNotEmptyList(mCheckoutOrder!!.CombineItems)) {
                    //按商品ID查找
                    if (CommonUtil.isEmptyList(skuFindList)) {
                        // Combine lines are matched by sku_id and then by sku_code without testing
                        // whether they are checked. A fully checked combine is still returned and
                        // reported by the checked branch.
                        for (mSku in mCheckoutOrder!!.CombineItems) {
                            if (StringUtil.equalsIgnoreCase(mSku.sku_id, skuIdTemp)) {
                                skuFindList.add(mSku)
                                break
                            }
                        }
                    }
                    //扫描商品编码
                    if (!isSureSkuId && CommonUtil.isEmptyList(skuFindList)) {
                        for (mSku in mCheckoutOrder!!.CombineItems) {
                            if (StringUtil.equalsIgnoreCase(mSku.sku_code, skuIdTemp)) {
                                skuFindList.add(mSku)
                                break
                            }
                        }
                    }
                }
            }
        }
        // Exactly one of three outcomes happens next: several matches open a picker, one match is
        // validated and stored, or none leads to a server lookup.
        if (CommonUtil.isNotEmptyList(skuFindList)) {
            // Several candidates: one SkuInfo is built from the first match, and skuCodeItems
            // lists every candidate. Nothing is counted here, and the return value of
            // needJumpSkuList is not used.
            if (skuFindList.size > 1) {
                var skuSelect: SkuInfo? = null
                for (mSku in skuFindList) {
                    if (skuSelect == null) {
                        skuSelect = SkuInfo()
                        skuSelect.SkuId = mSku.sku_id
                        skuSelect.Name = mSku.name
                        skuSelect.IId = mSku.i_id
                        skuSelect.PropertiesValue = mSku.properties_value
                        skuSelect.pic = mSku.pic
                        skuSelect.SkuCode = mSku.sku_code
                        skuSelect.OtherSkus = mSku.other_skuids
                        skuSelect.IsSerialNumber = mSku.IsSeriesNumber
                        skuSelect.skuCodeItems = JSONArray()
                    }
                    val skuItem = JSONObject()
                    skuItem["sku_id"] = mSku.sku_id
                    skuItem["name"] = mSku.name
                    skuItem["i_id"] = mSku.i_id
                    skuItem["properties_value"] = mSku.properties_value
                    skuItem["pic"] = mSku.pic
                    skuItem["sku_code"] = mSku.sku_code
                    skuSelect.skuCodeItems.add(skuItem)
                }
                // The list has at least two entries here, so skuSelect was set in the first loop
                // turn.
                mView.needJumpSkuList(skuSelect!!)
            } else if (skuFindList.size == 1) {
                // Everything below returns early with an onSkuLoaded(-1) message, or ends with
                // mFindBean set by this method or by an async check.
                skuFind = skuFindList[0]
                // A line whose label contains the no-inspection tag gets the not-required message,
                // unless it is serial-numbered while forced serial scanning is on. Every other
                // fully checked line gets the already-checked message.
                if (skuFind.isChecked()) {
                    if (StringUtil.isNotEmpty(skuFind.sku_labels)) {
                        //商品标签不需要验货，无序列号且不强制验货出库
                        if (skuFind.sku_labels.contains("不需要验货")) {
                            if (!skuFind.IsSeriesNumber ||
                                !WmsConfig.getInstance().config.IsForceScanSkuSnByCheckOut
                            ) {
                                mView.onSkuLoaded(-1, "该商品[$skuIdTemp]不需要验货", null)
                                return
                            }
                        }
                    }
                    mView.onSkuLoaded(-1, "该商品[$skuIdTemp]已经完成验货", null)
                    return
                }
                // With forced serial scanning on, a serial-numbered line rejects a plain scan.
                // That means either no skuInfo and no Skusns code, or a skuInfo that
                // SkuUtil.isInvalidByCheckoutMustScanSn flags. && binds tighter than ||, which
                // gives these two cases.
                if (WmsConfig.getInstance().config.IsForceScanSkuSnByCheckOut &&
                    skuFind.IsSeriesNumber &&
                    (skuInfo == null && mSkuId == null || skuInfo != null && SkuUtil.isInvalidByCheckoutMustScanSn(
                        skuInfo
                    ))
                ) {
                    mView.onSkuLoaded(-1, "开启验货出库强制扫描唯一码，请扫描唯一码/序列号", null)
                    return
                }

                // When isCheckOutSkuSn is off and the order has StockEnabled false, a scan that
                // the lookup marked as a unique code is refused.
                if (!WmsConfig.getInstance()
                        .config
                        .isCheckOutSkuSn && !mCheckoutOrder!!.StockEnabled
                ) { //如果不自动扣商品，不能用唯一码扫描
                    if (skuInfo != null && skuInfo.isSkuSn) {
                        mView.onSkuLoaded(-1, "订单已标记不扣商品库存，不允许用唯一码出库，请重新审单", null)
                        return
                    }
                }

                //找到后检查是否有装箱规则，
                if (mSubPack == null && skuInfo != null && skuInfo.SubPackQty > 0) {
                    // A box rule reported by the server lookup but not found locally is turned
                    // into a SubPack, with the scanned text as SubPackId. Example: SubPackQty 12
                    // makes one counted unit add 12 to checked_qty.
                    mSubPack = SubPack()
                    mSubPack.SkuId = skuIdTemp
                    mSubPack.SubPackId = skuInfo.srcScanTxt
                    mSubPack.SubPackQty = skuInfo.SubPackQty
                    mSubPack.SubPackUnit = skuInfo.subPackUnit
                }
                // Serial slot: the Skusns code comes first, otherwise the scanned text when the
                // lookup was a SKU-serial scan. Box serial and its pack item are filled only for
                // box-serial scans, and the combine flag and line come from the first match.
                val findByAll = CheckoutMultiSkuFindBean(
                    skuPerfix,
                    mSubPack,
                    if (mSkuId != null) mSkuId else if (SkuUtil.isSkuSn(skuInfo) && skuInfo != null) skuInfo.srcScanTxt else null,
                    if (SkuUtil.isFromPackSn(skuInfo) && skuInfo != null) skuInfo.srcScanTxt else null,
                    if (SkuUtil.isFromPackSn(skuInfo) && skuInfo != null) skuInfo.singlePackItem else null,
                    skuFindList[0].isLocalCombine,
                    skuFindList[0]
                )
                // One unit is validated here. The actual quantity is validated again in doQtyEnter
                // before it is counted.
                val msg = checkQtyInvalid(findByAll, 1)
                if (StringUtil.isNotEmpty(msg)) {
                    mView.onSkuLoaded(-1, msg, null)
                    return
                }
                // True only when the server lookup marked the scan as a serial and the code did
                // not come from the Skusns map.
                val isScanSn = StringUtil.isEmpty(mSkuId) && skuInfo != null && skuInfo.isSn
                // Each check returns true when it has started a request. That request's callback
                // sets mFindBean and calls the view, so this path must stop here. checkLoadSnBins
                // also runs checkGetSn inside its own callback.
                if (checkLoadSnBins(findByAll, isScanSn)) {
                    return
                }
                if (checkGetSn(findByAll, isScanSn)) {
                    return
                }
                mFindBean = findByAll
                mView.onSkuLoaded(0, null, mFindBean)
            }
            return
        } else if (isSureSkuId ||
            (isByAll() && WmsConfig.getInstance().config.IsAutoMultipleOwner)
        ) {
            // No local match for a sure id, or in all-owner auto mode. With WmsCheckoutByPack on,
            // the code is sent as a single pack id to doCheckout; otherwise the user is told the
            // order does not need it.
            if (WmsConfig.getInstance().config.WmsCheckoutByPack) {
                doCheckout(false, skuIdTemp)
            } else {
                mView.onSkuLoaded(-1, "订单不需要该商品[$skuIdTemp]", null)
            }
            return
        }
        //如果扫描条码或序列号需要重新查找商品，再次查找在列表中进行添加处理
        if (WmsConfig.getInstance().config.IsMultiplePack
            && !WmsConfig.getInstance().config.IsForceScanSkuSnByCheckOut
        ) {
            // Box mode applies when IsMultiplePack is on and forced serial scanning is off.
            // Otherwise judgeLoadSkuInfo looks the code up as a SKU.
            if (mPackList.contains(skuIdTemp)) {
                mView.onSkuLoaded(-1, "已扫描箱号：$skuIdTemp", null)
                return
            }
            //验货加载箱信息
            doLoadPackInfo(skuIdTemp, text)
        } else {
            // The filtered code and the raw text both go along; the raw text becomes the source
            // scan in the lookup.
            judgeLoadSkuInfo(skuIdTemp, text)
        }
    }


    /**
     * Loads a box's contents and counts them all into the order at once. A failed lookup falls
     * back to judgeLoadSkuInfo, so a box code that equals a barcode still works. The callback
     * returns true on every path, which marks the message as handled.
     */
    private fun doLoadPackInfo(packId: String, srcId: String) {
        CommonRequest.getPackInfo(packId, mView.activity, Handler { msg: Message ->
            if (msg.obj == null) {
                // A null message object means the request gave no AjaxInfo, so the scan is
                // reported as a load error.
                mView.onSkuLoaded(-1, "加载数据异常，请重试", null)
                return@Handler true
            }
            val ajaxInfo = msg.obj as AjaxInfo
            if (!ajaxInfo.IsSuccess) {
                //外部导入的箱号可能在系统中不存在,
                // important 箱号外码扫描会存在箱码与某个条码相同，此处箱信息没有查询到，需要按条码处理
                judgeLoadSkuInfo(packId, srcId)
                return@Handler true
            }
            // The first pass only validates and changes nothing; the second pass counts. A
            // rejected box therefore leaves all checked_qty values untouched.
            val packInfo = JSON.parseObject(ajaxInfo.SrcReturnValue, PackSearchModel::class.java)
            var isOk = false
            var isEnough = true
            if (packInfo != null && !CommonUtil.isEmptyList(packInfo.pack_items)) {
                for (item in packInfo.pack_items) {
                    var foundInOrder = false
                    var skuNumOk = false
                    for (mSku in mCheckoutOrder!!.Items) {
                        if (!StringUtil.equalsIgnoreCase(mSku.sku_id, item.sku_id)) {
                            continue
                        }
                        // For a direct line the box qty must fit the remaining count. Example:
                        // order qty 8, checked 4, box qty 5; 4 is less than 5, so the box is
                        // rejected.
                        foundInOrder = true
                        //有相同商品编码商品，则检查商品编码检查后用于验货的订单中的商品是否够用
                        //改为根据checked_qty检查
                        skuNumOk = mSku.qty - mSku.checked_qty >= item.qty.toInt()
                        break
                    }
                    // Not found directly: any line whose combine_sku_id equals the box item counts
                    // as found, and its quantity is taken as enough without comparing numbers.
                    if (!foundInOrder) {//根据Combine商品查询
                        for (mSkuTemp in mCheckoutOrder!!.Items) {
                            if (StringUtil.equalsIgnoreCase(mSkuTemp.combine_sku_id, item.sku_id)) {
                                foundInOrder = true
                            }
                        }
                        skuNumOk = foundInOrder
                    }
                    // The box is accepted if at least one of its items is in the order, and only
                    // if every found item passed its quantity test.
                    isOk = isOk or foundInOrder //只要包含一个相同商品，则合法
                    if (foundInOrder) { //对于订单中存在的商品，检查验货或商品编码检查是否越界
                        isEnough = isEnough and skuNumOk //只要有一个商品越界，则不可用
                    }
                }
                if (!isOk) {
                    mView.onSkuLoaded(-1, "箱号[" + packInfo.pack_id + "]内不存在需要验货的商品，请重新扫描", null)
                    return@Handler true
                }
                if (!isEnough) {
                    mView.onSkuLoaded(-1, "验货失败，箱中商品数量大于订单数量", null)
                    return@Handler true
                }
                for (item in packInfo.pack_items) {
                    var isPrintConvert = false
                    for (mSku in mCheckoutOrder!!.Items) {
                        if (!StringUtil.equalsIgnoreCase(mSku.sku_id, item.sku_id)) {
                            continue
                        }
                        isPrintConvert = true
                        // A direct line gets the box item's qty added. Only the first line with
                        // that sku_id is increased.
                        mSku.checked_qty = mSku.checked_qty + item.qty.toInt()
                        break
                    }
                    if (!isPrintConvert) {
                        for (mSku in mCheckoutOrder!!.Items) {
                            if (StringUtil.equalsIgnoreCase(mSku.combine_sku_id, item.sku_id)) {
                                // Combine children get box qty times localCombineSkuSrcQty.
                                // Example: 2 combines with ratio 3 add 6 to that child.
                                mSku.checked_qty =
                                    mSku.checked_qty + item.qty.toInt() * mSku.localCombineSkuSrcQty
                            }
                        }
                    }
                }
                //如果存在商品，则添加箱号
                mPackList.add(packInfo.pack_id)
                // The box id is recorded only after counting. The view then gets a find bean built
                // with the single true argument instead of a matched line.
                mView.onSkuLoaded(0, null, CheckoutMultiSkuFindBean(true))
                return@Handler true
            }
            // Reached when the parsed box is null or has no items.
            mView.onSkuLoaded(-1, "请勿扫描空箱", null)
            true
        })
    }


    /**
     * In all-owner mode, a one-item order looks the code up under the order's co_id, and any other
     * order uses GetSkuInfoForAllCompanyMode. Outside all-owner mode the lookup uses the current
     * company.
     */
    private fun judgeLoadSkuInfo(skuCode: String, srcId: String) {
        if (isByAll()) {
            if (mCheckoutOrder!!.Items.size == 1) {
                doLoadSkuInfo(skuCode, srcId, mCheckoutOrder!!.co_id)
            } else {
                doLoadSkuInfoByAll(skuCode)
            }
        } else {
            doLoadSkuInfo(skuCode, srcId)
        }
    }

    private fun doLoadSkuInfoByAll(skuCode: String) {
        val params = ArrayList<Any>()
        val jsonParams = JSONObject()
        // skuid is derived by the activity's calcScanSkuId, and scanSkuId carries the code as
        // scanned.
        jsonParams.put("skuid", mView.activity.calcScanSkuId(skuCode))
        jsonParams.put("scanSkuId", skuCode)
        params.add(jsonParams.toJSONString())
        JustRequestUtil.post(mView.activity,
            "/app/wms/Combine.aspx",
            "GetSkuInfoForAllCompanyMode",
            params, object : RequestCallBack<ArrayList<SearchSkuByAll>>() {
                override fun onSuccess(models: ArrayList<SearchSkuByAll>?, msg: String?) {
                    // A null or empty result is sent to onFailure with a not-found message. A
                    // non-empty list goes to the view with the order's co_id.
                    if (models == null || models.isEmpty()) {
                        onFailure(0, "商品不存在或商品编码不正确！")
                        return
                    }
                    mView.onSkuLoadedByAll(models, mCheckoutOrder!!.co_id)
                }

                override fun onFailure(code: Int, msg: String) {
                    mView.onSkuLoaded(-1, msg, null)
                }
            })
    }

    fun doLoadSkuInfo(text: String, srcText: String, coId: String? = null) {
        // coId is passed as the owner with an empty owner name. getSkuInfoAuto uses the current
        // company when coId is null or empty.
        getSkuInfoAuto(text, srcText, coId, "", object : CommonRequest.OnSkuLoadListener {
            override fun onSkuLoaded(tempAjaxInfo: AjaxInfo) {
                val tempSkuInfo = tempAjaxInfo
                if (!tempSkuInfo.IsSuccess) {
                    mView.onSkuLoaded(-1, tempSkuInfo.ErrorMsg, null)
                    return
                }
                val skuInfo = tempSkuInfo.Obj as SkuInfo
                // Unless IsMultipleSkuCodeForceShow is on, a list of several candidates is cut
                // down to the skus that appear in the order.
                if (!WmsConfig.getInstance()
                        .config.IsMultipleSkuCodeForceShow
                ) {
                    if (StringUtil.isNotEmpty(skuInfo.skuCodeItems) && skuInfo.skuCodeItems.size > 1) {
                        val mSkuCodeItems = JSONArray()
                        for (i in 0 until skuInfo.skuCodeItems.size) {
                            val itemJson = skuInfo.skuCodeItems.getJSONObject(i)
                            val skuIdTemp = StringUtil.getString(itemJson, "sku_id")
                            for (mSku in mCheckoutOrder!!.Items) {
                                if (StringUtil.equalsIgnoreCase(mSku.sku_id, skuIdTemp)) {
                                    mSkuCodeItems.add(itemJson)
                                    break
                                }
                            }
                        }
                        // Exactly one candidate left: that sku_id is entered as a sure id without
                        // skuInfo, which skips the serial and box data of this lookup.
                        if (mSkuCodeItems.size == 1) {//过滤后只有一个商品时，直接将这个商品填入列表
                            val skuIdTemp = StringUtil.getString(
                                mSkuCodeItems.getJSONObject(0),
                                "sku_id"
                            )
                            doSkuEnter(skuIdTemp ?: "", true, null)
                            return
                        }
                        // None or several left: the filtered list replaces the original, even when
                        // it is empty, before it goes to needJumpSkuList.
                        skuInfo.skuCodeItems = mSkuCodeItems
                    }
                }
                // false means the view did not open a picker. The looked-up SkuId is then entered
                // as a sure id together with skuInfo, so the serial and box rules apply.
                if (!mView.needJumpSkuList(skuInfo)) {
                    val skuId = skuInfo.SkuId
                    doSkuEnter(skuId, true, skuInfo)
                }
            }
        })
    }


    /**
     * Runs only when the bean has a serial, forced serial scanning is on and GetSkuSnControlStatus
     * is 3. It then asks for the bins of that serial, and a serial mapped to a bin is refused with
     * that bin in the message.
     */
    private fun checkLoadSnBins(findCheckout: CheckoutMultiSkuFindBean, isScanSn: Boolean): Boolean {
        var isNeedCheckSnStock = false
        if (StringUtil.isNotEmpty(findCheckout.sn)) {
            if (WmsConfig.getInstance().config.IsForceScanSkuSnByCheckOut) {
                val config = WmsConfig.getInstance().config
                if (config.GetSkuSnControlStatus == 3) {
                    isNeedCheckSnStock = true
                }
            }
        }
        if (isNeedCheckSnStock) {
            val singleSns = ArrayList<String>()
            singleSns.add(findCheckout.sn!!)
            CommonRequest.loadSkuSnBins(mView.activity, singleSns, object : CommonRequest.OnCommonLoadListener {
                override fun onCommonLoaded(ajaxInfo: AjaxInfo) {
                    if (!ajaxInfo.IsSuccess) {
                        mView.onSkuLoaded(-1, ajaxInfo.ErrorMsg, null)
                        return
                    }
                    // The response is read as a JSON object keyed by serial. A null or empty
                    // object means no bin holds the serial.
                    val snBins = JSONObject.parseObject(ajaxInfo.SrcReturnValue)
                    if (snBins != null && !snBins.isEmpty()) {
                        val binIdSn = StringUtil.getString(snBins, findCheckout.sn)
                        if (StringUtil.isNotEmpty(binIdSn)) {
                            val msg = "唯一码/序列号 " + findCheckout.sn + " 属于仓位" + binIdSn + "，不允许操作"
                            mView.onSkuLoaded(-1, msg, null)
                            return
                        }
                    }
                    // The serial check follows in this callback, so for a scan that needs both,
                    // the bin lookup and then CheckAndGetSkuSn run in sequence.
                    if (checkGetSn(findCheckout, isScanSn)) {
                        return
                    }
                    mFindBean = findCheckout
                    mView.onSkuLoaded(0, null, mFindBean)
                }
            })
            // true tells doSkuEnter that a request is running and that its callback will report
            // the result.
            return true
        }
        return false
    }

    /**
     * Asks the server to confirm a scanned serial when GetSeriesNumberSku is on, the scan was a
     * serial and the bean has one. An empty response rejects the scan; any other response accepts
     * the bean.
     */
    private fun checkGetSn(findCheckout: CheckoutMultiSkuFindBean, isScanSn: Boolean): Boolean {
        if (WmsConfig.getInstance().config.GetSeriesNumberSku && isScanSn &&
            StringUtil.isNotEmpty(findCheckout.sn)
        ) {
            val params = ArrayList<Any>()
            params.add(findCheckout.sn!!)
            JustRequestUtil.post(mView.activity, "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
                "CheckAndGetSkuSn", params, object : RequestCallBack<String>() {
                    override fun onSuccess(t: String?, msg: String?) {
                        // Any non-empty string counts as confirmation; its content is not read.
                        if (StringUtil.isEmpty(t)) {
                            mView.onSkuLoaded(
                                -1,
                                "扫描的唯一码错误",
                                null
                            )
                            return
                        }
                        mFindBean = findCheckout
                        mView.onSkuLoaded(0, null, mFindBean)
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        mView.onSkuLoaded(-1, msg, null)
                    }
                })
            return true
        }
        return false
    }

    /**
     * Every order load goes through here. It stores the order, refreshes the package-material
     * counts, applies label rules and combine ratios, sorts, and notifies the view.
     */
    private fun onOrderLoadedInner(checkoutOrder: CheckoutMultiRespBean) {
        mCheckoutOrder = checkoutOrder
        // A material chosen before the order arrived gets the new order's qty for both qty and
        // checked_qty.
        if (mPackageBean != null) {
            mPackageBean!!.qty = checkoutOrder.qty
            mPackageBean!!.checked_qty = checkoutOrder.qty
        }
        // With IsNeedCheckItemLabels on, lines labeled as not needing inspection are set to fully
        // checked so they do not hold back isCheckFinish. Serial-numbered lines under forced
        // serial scanning are left as they are.
        if (WmsConfig.getInstance().config.IsNeedCheckItemLabels) {
            for (item in checkoutOrder.Items) {
                if (StringUtil.isNotEmpty(item.sku_labels)) {
                    if (item.sku_labels.contains("不需要验货")) {
                        if (!item.IsSeriesNumber ||
                            !WmsConfig.getInstance().config.IsForceScanSkuSnByCheckOut
                        ) {
                            item.checked_qty = item.qty
                        }
                    }
                }
            }
        }
        // With combine lines, each is flagged isLocalCombine and no sorting is done, which matches
        // sortSkuItems. Without combine lines, Items is sorted with mCheckInfoComparator.
        if (CommonUtil.isNotEmptyList(checkoutOrder.CombineItems)) {
            for (item in checkoutOrder.CombineItems) {
                item.isLocalCombine = true
            }
            //获取组合装拆分的子件信息
            if (checkoutOrder.SrcSkuItems != null) {
                // SrcSkuItems maps a combine sku_id to its split list. Each line whose
                // combine_sku_id matches gets the qty of the split with its own sku_id. Example: a
                // combine made of 2 of X gives X a ratio of 2.
                for (skuIdCombine in checkoutOrder.SrcSkuItems.keys) {
                    val splits = checkoutOrder.SrcSkuItems[skuIdCombine] ?: continue
                    for (item in checkoutOrder.Items) {
                        if (StringUtil.equalsIgnoreCase(item.combine_sku_id, skuIdCombine)) {
                            for (split in splits) {
                                if (StringUtil.equalsIgnoreCase(item.sku_id, split.src_sku_id)) {
                                    // localCombineSkuSrcQty is the multiplier used by every
                                    // combine quantity check and count below.
                                    item.localCombineSkuSrcQty = split.qty
                                    break
                                }
                            }
                        }
                    }
                }
            }
        } else {
            //按未验数量排序
            Collections.sort(checkoutOrder.Items, mCheckInfoComparator)
        }

        //设置数据
        mView.onOrderLoaded(checkoutOrder)
    }

    /**
     * Handles a package or material scan. When the order already has is_checkout set, the text is
     * treated as a package id and verified directly.
     */
    fun doPackageEnter(text: String, srcTex: String) {
        val nullOwner = null
        val nullName = null
        if (mCheckoutOrder != null && mCheckoutOrder!!.is_checkout) {//箱号直接验证
            doPackageCheck(mCheckoutOrder!!.io_id, text)
            return
        }
        // With automatic material choice and the INPUT_PACKAGE_SKUID_MULTI preference on,
        // "_Enter_" ends material input, but only once at least one material was counted.
        if (WmsConfig.getInstance().config.AutoChoosePackingMaterial &&
            JustSP.get().getBoolean("INPUT_PACKAGE_SKUID_MULTI") &&
            StringUtil.equalsIgnoreCase(text, "_Enter_") &&
            !mPackageList.isEmpty()
        ) {
            mView.onPackageLoaded(0, null, null)
        } else {
            //验证商品信息
            val owner_co_id = if (isByAll()) AppConfig.getMapVal("owner_co_id") else nullOwner
            val owner_co_name = if (isByAll()) AppConfig.getMapVal("owner_co_name") else nullName
            getSkuInfoAuto(text, srcTex, owner_co_id, owner_co_name, object : CommonRequest.OnSkuLoadListener {
                override fun onSkuLoaded(tempAjaxInfo: AjaxInfo) {
                    val tempSkuInfo = tempAjaxInfo
                    if (tempSkuInfo.IsSuccess) {
                        val skuInfo = tempSkuInfo.Obj as SkuInfo
                        // Each successful lookup replaces the previous material, so only the last
                        // scanned one shows in the header.
                        mPackageBean = Sku()
                        mPackageBean!!.sku_id = skuInfo.SkuId
                        if (mCheckoutOrder != null) {
                            mPackageBean!!.qty = mCheckoutOrder!!.qty
                            mPackageBean!!.checked_qty = mCheckoutOrder!!.qty
                        }
                        if (WmsConfig.getInstance().config.AutoChoosePackingMaterial &&
                            JustSP.get().getBoolean("INPUT_PACKAGE_SKUID_MULTI")
                        ) {
                            // Materials are counted by case-insensitive PackageId. Scanning the
                            // same material twice gives one entry with Qty 2.
                            var bean: MultiPackageBean? = null
                            for (packageBean in mPackageList) {
                                if (StringUtil.equalsIgnoreCase(packageBean.PackageId, skuInfo.SkuId)) {
                                    bean = packageBean
                                    break
                                }
                            }
                            if (bean == null) {
                                bean = MultiPackageBean()
                                bean.PackageId = skuInfo.SkuId
                                mPackageList.add(bean)
                            }
                            bean.Qty++
                        }
                        mView.onPackageLoaded(0, null, skuInfo)
                    } else {
                        mView.onPackageLoaded(-1, tempSkuInfo.ErrorMsg, null)
                    }
                }
            })
        }
    }

    /**
     * Posts io_id and the package id to Package. Success counts one more finished order and calls
     * onCheckoutFinish with a null io id; failure is shown through onPackageLoaded.
     */
    private fun doPackageCheck(ioId: Long, packageId: String) {
        val params = ArrayList<Any>()
        params.add(ioId)
        params.add(packageId)
        JustRequestUtil.post(mView.activity,
            "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "Package",
            params, object : RequestCallBack<Any>() {
                override fun onSuccess(obj: Any?, msg: String?) {
                    mNumber++
                    mView.onCheckoutFinish(0, null, null)
                }

                override fun onFailure(code: Int, msg: String) {
                    mView.onPackageLoaded(-1, msg, null)
                }
            })
    }

    /**@param type 1 序列号 2箱唯一码*/
    fun doSnEnter(sn: String, srcText: String, type: Int) {
        // Uppercased so the repeat test matches the uppercased codes in mSnSet. This method never
        // adds to the set; doSkuCheckout does that when the count is applied.
        val checkSn = sn.uppercase()
        val isRepeat = mSnSet.contains(checkSn)
        if (isRepeat) {
            mView.onSnLoaded(-1, if (type == 1) "序列号重复扫描" else "箱唯一码重复扫描")
            return
        }
        // Type 1 rejects a serial that the current bean's isGenericSkuId flags.
        if (type == 1 && mFindBean != null && mFindBean!!.isGenericSkuId(sn)) {
            mView.onSnLoaded(-1, "请扫描正确的唯一码")
            return
        }
        val nullOwner = null
        val nullName = null
        // Owner values follow the same all-owner rule as in doPackageEnter.
        val owner_co_id = if (isByAll()) AppConfig.getMapVal("owner_co_id") else nullOwner
        val owner_co_name = if (isByAll()) AppConfig.getMapVal("owner_co_name") else nullName
        if (type == 1) {
            getSkuInfoAuto(sn, srcText, owner_co_id, owner_co_name, object : CommonRequest.OnSkuLoadListener {
                override fun onSkuLoaded(tempAjaxInfo: AjaxInfo) {
                    val skuInfo = tempAjaxInfo
                    // A failed lookup does not reject the serial. It is stored on mFindBean as
                    // manually entered and accepted with status 0.
                    if (!skuInfo.IsSuccess) {
                        //如果仅开启序列号而不是唯一码扫货，在查找sn失败后提示手动输入
                        if (mFindBean != null) {
                            mFindBean!!.sn = sn
                        }
                        if (mFindBean != null) {
                            mFindBean!!.isInputSn = true
                        }
                        mView.onSnLoaded(0, null)
                        return
                    }
                    // A successful lookup is accepted only when it reports a SKU serial; any other
                    // code type is refused.
                    if ((skuInfo.Obj as SkuInfo).isSkuSn) {
                        if (mFindBean != null) {
                            mFindBean!!.sn = sn
                        }
                        if (mFindBean != null) {
                            mFindBean!!.isInputSn = true
                        }
                        mView.onSnLoaded(0, null)
                        return
                    }
                    mView.onSnLoaded(-1, "请扫描正确的唯一码")
                }
            })
        } else {
            getSkuInfoAuto(sn, srcText, owner_co_id, owner_co_name, object : CommonRequest.OnSkuLoadListener {
                override fun onSkuLoaded(tempAjaxInfo: AjaxInfo) {
                    val skuInfo = tempAjaxInfo
                    // Box serial: a failed lookup is stored as a manually entered packSn and
                    // accepted.
                    if (!skuInfo.IsSuccess) {
                        //如果仅开启序列号而不是唯一码扫货，在查找sn失败后提示手动输入
                        if (mFindBean != null) {
                            mFindBean!!.packSn = sn
                        }
                        if (mFindBean != null) {
                            mFindBean!!.isInputSn = true
                        }
                        mView.onSnLoaded(0, null)
                        return
                    }
                    // A lookup that is not a box serial is refused. A box serial with no pack item
                    // is accepted as manual entry without a quantity check.
                    val info = skuInfo.Obj as SkuInfo
                    //非箱号条码，箱条码未关联商品，添加商品验证箱条码
                    if (!SkuUtil.isFromPackSn(info)) {
                        mView.onSnLoaded(-1, "请扫描正确的箱唯一码")
                        return
                    }
                    if (info.singlePackItem == null) {
                        //如果仅开启序列号而不是唯一码扫货，在查找sn失败后提示手动输入
                        if (mFindBean != null) {
                            mFindBean!!.packSn = sn
                        }
                        if (mFindBean != null) {
                            mFindBean!!.isInputSn = true
                        }
                        mView.onSnLoaded(0, null)
                        return
                    }
                    // The box must fit one unit of the current match. Without a current match,
                    // isPackSnInvalid returns its retry message.
                    val invalidInfo = isPackSnInvalid(mFindBean?.sku, info.singlePackItem)
                    if (StringUtil.isNotEmpty(invalidInfo)) {
                        mView.onSnLoaded(-1, invalidInfo)
                        return
                    }
                    // Only after validation are the box serial and its pack item stored.
                    // checkQtyInvalid and doSkuCheckout then scale the count by the box qty.
                    if (mFindBean != null) {
                        mFindBean!!.packSn = sn
                    }
                    if (mFindBean != null) {
                        mFindBean!!.snPackInfo = info.singlePackItem
                    }
                    if (mFindBean != null) {
                        mFindBean!!.isInputSn = true
                    }
                    mView.onSnLoaded(0, null)
                }
            })
        }
    }


    /**
     * Counts qty units of the current match. It does nothing when no scan has succeeded, and a
     * failed quantity check goes to onQtyLoadedFail with the EditText that supplied the value.
     */
    fun doQtyEnter(qty: Int, fromEdit: EditText? = null) {
        val findBean = mFindBean ?: return
        val msg = checkQtyInvalid(findBean, qty)
        if (StringUtil.isNotEmpty(msg)) {
            mView.onQtyLoadedFail(fromEdit, msg)
            return
        }
        // mFindBean is passed directly; it is the same bean that was just validated.
        doSkuCheckout(mFindBean, qty)
    }

    /**
     * Returns an error message, or null when qty boxes fit. For a combine SKU, every child needs
     * box qty times qty times its ratio left. Example: box qty 2, qty 1 and ratio 3 need at least
     * 6 unchecked for that child.
     */
    private fun isPackSnInvalid(finSku: Sku?, packSnInfo: SkuInfo.PackInfoBean?, qty: Int = 1): String? {
        // A null line or pack item returns a message instead of a pass, so a box serial that
        // cannot be checked is not counted.
        if (finSku == null) {
            return "当录入前商品异常，请重试"
        }
        if (packSnInfo == null) {
            return "箱内不存在需要验货的商品，请重新扫描"
        }
        var isOk: Boolean = true
        // For a combine line, the child lines whose combine_sku_id equals the pack item skuId are
        // tested. A single child short of units fails the whole check.
        if (finSku.isLocalCombine) {
            for (mSku in mCheckoutOrder!!.Items) {
                if (!StringUtil.equalsIgnoreCase(
                        mSku.combine_sku_id,
                        packSnInfo.skuId
                    )
                ) {
                    continue
                }
                isOk =
                    isOk and (mSku.qty - mSku.checked_qty >= packSnInfo.qty.toInt() * qty * mSku.localCombineSkuSrcQty)
            }
        } else {
            //按已验数(checked_qty)检查，此处取消根据的Qty检查
            isOk = finSku.qty - finSku.checked_qty >= packSnInfo.qty.toInt() * qty
        }
        if (!isOk) {
            return "验货失败，箱中商品数量大于订单数量"
        }
        return null
    }

    /**
     * Checks whether qty units of the bean fit the remaining counts, in the same branch order
     * doSkuCheckout uses to add them. Returns the message to show, or null. Example with a
     * sub-pack: SubPackQty 12, qty 2, remaining 20; 20 is less than 24, so it fails.
     */
    private fun checkQtyInvalid(findBean: CheckoutMultiSkuFindBean, qty: Int): String? {
        // For a combine line only the children are tested, each needing ratio times qty left; the
        // combine line's own remaining count is not compared.
        if (findBean.isCombine) {
            val sku = findBean.sku
            //组合装可能包含多个子件，依次检查所有子件
            for (mSku in mCheckoutOrder!!.Items) {
                if (!StringUtil.equalsIgnoreCase(sku!!.sku_id, mSku.combine_sku_id)) {
                    continue
                }
                // Example: ratio 2 and qty 3 need at least 6 unchecked on that child.
                if (mSku.qty - mSku.checked_qty < mSku.localCombineSkuSrcQty * qty) {
                    return "子商品【" + mSku.sku_id + "】验货数量大于订单的商品数"
                }
            }
        } else if (StringUtil.isNotEmpty(findBean.packSn) && findBean.snPackInfo != null) {
            // A box serial with pack info is checked as qty boxes of the pack item's qty.
            return isPackSnInvalid(
                findBean.sku,
                findBean.snPackInfo,
                qty
            )
        } else if (findBean.subPack != null) {
            //有装箱规则，则按装箱规则换算检查是否够用
            if (findBean.sku!!.qty - findBean.sku!!.checked_qty <
                findBean.subPack!!.SubPackQty * qty
            ) {
                return "该商品验货数量大于订单的商品数"
            }
        } else {//按已验数(checked_qty)检查，此处取消根据的Qty检查
            // Plain scan: remaining 3 and qty 4 fails.
            if (findBean.sku!!.qty - findBean.sku!!.checked_qty < qty) {
                return "该商品验货数量大于订单的商品数"
            }
        }
        return null
    }


    /**
     * Adds qty units of the bean to the order lines without checking limits; doQtyEnter and
     * doSkuEnter check first. Then it records serials, box serials and sub-pack counts, moves a
     * fully checked line to the end and calls onSkuCheckout.
     */
    fun doSkuCheckout(findSku: CheckoutMultiSkuFindBean? = mFindBean, qty: Int) {
        // A null bean, which includes the default mFindBean when nothing matched, does nothing.
        findSku ?: return
        val sku = findSku.sku
        // Combine: the combine line gets qty, and each child gets qty times its ratio. Example:
        // qty 2 with ratio 3 adds 6 to that child.
        if (findSku.isCombine) {
            //修改验货数
            sku.checked_qty = sku.checked_qty + qty
            //子商品验货
            for (data in mCheckoutOrder!!.Items) {
                if (!StringUtil.equalsIgnoreCase(data.combine_sku_id, sku.sku_id)) {
                    continue
                }
                data.checked_qty = data.checked_qty + qty * data.localCombineSkuSrcQty
            }
        } else if (StringUtil.isNotEmpty(findSku.packSn) && findSku.snPackInfo != null) {
            // 箱唯一码
            val singlePackItem = findSku.snPackInfo
            // Box serial on a combine line: only the children whose combine_sku_id equals the pack
            // item's skuId get box qty × qty × ratio, and the combine line itself stays as it is.
            if (sku.isLocalCombine) { //转换组合的验后再验子件
                for (data in mCheckoutOrder!!.Items) {
                    if (!StringUtil.equalsIgnoreCase(data.combine_sku_id, singlePackItem!!.skuId)) {
                        continue
                    }
                    data.checked_qty =
                        data.checked_qty + singlePackItem.qty.toInt() * qty * data.localCombineSkuSrcQty
                }
            } else {
                // Box serial on a plain line: box qty times qty. Example: box of 6 with qty 2 adds
                // 12.
                sku.checked_qty = sku.checked_qty + singlePackItem!!.qty.toInt() * qty
            }
        } else if (findSku.subPack != null) {
            // Sub-pack rule: SubPackQty units per counted item.
            val pack = findSku.subPack
            //有装箱规则，则按装箱规则扣减商品数
            sku.checked_qty = sku.checked_qty + pack!!.SubPackQty * qty
        } else {
            // Plain scan: qty units as entered.
            sku.checked_qty = sku.checked_qty + qty
        }

        //记录唯一码此时不按数量记录
        if (StringUtil.isNotEmpty(findSku.sn)) {
            // The serial is stored once however many units were counted, and added to mSnSet,
            // which blocks the same code from being scanned again.
            if (sku.sku_sn == null) {
                sku.sku_sn = ArrayList()
            }
            sku.sku_sn.add(findSku.sn)
            mSnSet.add(findSku.sn!!.uppercase())
        }
        // A box serial entered through doSnEnter is stored as a PackSnModel whose qty is the
        // number of boxes counted. Otherwise it joins sku_sn like a serial. Either way it is
        // blocked from now on.
        if (StringUtil.isNotEmpty(findSku.packSn)) {
            if (findSku.isInputSn) {
                val packSnModel = CheckoutMultiRespBean.PackSnModel()
                packSnModel.sku_id = sku.sku_id
                packSnModel.qty = qty
                packSnModel.pack_sn = findSku.packSn
                if (sku.packSnList == null) {
                    sku.packSnList = ArrayList()
                }
                sku.packSnList.add(packSnModel)
            } else {
                if (sku.sku_sn == null) {
                    sku.sku_sn = ArrayList()
                }
                sku.sku_sn.add(findSku.packSn)
            }
            mSnSet.add(findSku.packSn!!.uppercase())
        }

        //扫描条码记录条码及折算系数
        if (findSku.subPack != null) {
            // Sub-pack scans are tallied per uppercased SubPackId by number of scans, not
            // converted units. Two single scans of one box code give 2.
            val onceSkuId = findSku.subPack!!.SubPackId.uppercase()
            var onceSkuQty = sku.OnceSkus[onceSkuId]
            if (onceSkuQty == null) {
                onceSkuQty = 0
            }
            // The box-scan tally above is the last step before the line is moved and the view is
            // told.
            sku.OnceSkus[onceSkuId] = onceSkuQty + qty
        }

        //记录商品已验数
        sortSkuItems(sku)

        //界面更新
        mView.onSkuCheckout(sku)
    }

    //将验货完毕的skuid记录
    fun doSkuIdCheckout(recordSkuIds: List<String>?) {
        // Marks each listed sku_id as fully checked on the first line with that id. Nothing
        // happens without an order, and the view is not notified.
        if (recordSkuIds == null) {
            return
        }
        mCheckoutOrder ?: return
        for (skuId in recordSkuIds) {
            for (mSku in mCheckoutOrder!!.Items) {
                if (StringUtil.equalsIgnoreCase(skuId, mSku.sku_id)) {
                    mSku.checked_qty = mSku.qty
                    break
                }
            }
        }
    }

    /**
     * Sends the current progress to HangCheckout after the user confirms. With no order loaded the
     * user is told and nothing is sent.
     */
    fun hang() {
        if (mCheckoutOrder == null) {
            mView.showError("并未开始需要验货的订单", 3)
            return
        }
        DialogJst.sendConfrimMessage(
            mView.activity, "请确认挂起正在验货的订单", object : DialogJst.OnActionListener {
                override fun onConfirm() {
                    // Checked again because the dialog answers later, and reset may have cleared
                    // the order in between.
                    if (mCheckoutOrder == null) {
                        mView.showError(
                            "并未开始需要验货的订单",
                            3
                        )
                        return
                    }
                    // The parameters come from the order's own buildHangParam, so they include its
                    // current checked counts.
                    JustRequestUtil.post(mView.activity,
                        "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
                        "HangCheckout", mCheckoutOrder!!.buildHangParam(),
                        object : RequestCallBack<Any>() {
                            override fun onSuccess(result: Any?, msg: String?) {
                                mView.onHangLoaded(0, null)
                            }

                            override fun onFailure(code: Int, msg: String) {
                                mView.onHangLoaded(-1, msg)
                            }
                        }
                    )
                }

                override fun onCancel() {

                }
            })
    }

    /**
     * Restores checked counts from LoadHang for the current io_id. A null or empty response leaves
     * all counts as they are and still reports success.
     */
    fun loadHang() {
        if (mCheckoutOrder == null) {
            mView.showError("未扫描快递单或者不存在开始验货的订单,不能加载挂起", 3)
            return
        }
        val params = ArrayList<Any>()
        params.add(mCheckoutOrder!!.io_id)
        JustRequestUtil.post(mView.activity,
            "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
            "LoadHang", params,
            object : RequestCallBack<ArrayList<HangSkuBean>>() {
                override fun onSuccess(
                    getSkuQtyBeen: ArrayList<HangSkuBean>?,
                    message: String?
                ) {
                    //按挂起记录恢复各商品的已验数，未挂起的商品清零
                    if (getSkuQtyBeen != null && getSkuQtyBeen.isNotEmpty()) {
                        // For each line the last record with a matching sku_id wins. A line with
                        // no record is reset to 0.
                        for (item in mCheckoutOrder!!.Items) {
                            var hangQty = 0
                            for (getSkuQtyBean in getSkuQtyBeen) {
                                if (StringUtil.equalsIgnoreCase(
                                        getSkuQtyBean.sku_id,
                                        item.sku_id
                                    )
                                ) {
                                    hangQty = getSkuQtyBean.qty
                                }
                            }
                            item.checked_qty = hangQty
                        }
                    }
                    mView.onLoadHangLoaded(0, null)
                }

                override fun onFailure(code: Int, msg: String) {
                    mView.onLoadHangLoaded(-1, msg)
                }
            })
    }

    /**
     * Asks for confirmation, then posts GiveUpCheckout with io_id. Local counts are not changed
     * here; the view handles the result in onGiveUpLoaded.
     */
    fun giveUp() {
        DialogJst.sendConfrimMessage(
            mView.activity, "请确认放弃已验并重新验货", object : DialogJst.OnActionListener {

                override fun onConfirm() {
                    if (mCheckoutOrder == null) {
                        mView.showError(
                            "并未开始需要验货的订单",
                            3
                        )
                        return
                    }
                    val params = ArrayList<Any>()
                    params.add(mCheckoutOrder!!.io_id)
                    // The order is checked inside onConfirm rather than before the dialog, so this
                    // dialog opens even when no order is loaded.
                    JustRequestUtil.post(mView.activity,
                        "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true", "GiveUpCheckout", params,
                        object : RequestCallBack<Any>() {
                            override fun onSuccess(result: Any?, msg: String?) {
                                mView.onGiveUpLoaded(0, null)
                            }

                            override fun onFailure(code: Int, msg: String) {
                                mView.onGiveUpLoaded(-1, msg)
                            }
                        })
                }

                override fun onCancel() {

                }
            })
    }


    /**
     * Treated as printed when no order is loaded or when the print flag cannot be read.
     */
    fun hasPrintedAlready(): Boolean {
        return if (mCheckoutOrder == null) {
            true
        } else mCheckoutOrder!!.Io?.is_print_express ?: true
    }

    /**
     * Marks every line fully checked, including gifts, and then sends a normal unforced checkout.
     */
    fun doAutoCheckFinish() {
        if (mCheckoutOrder == null) {
            mView.showError("并未开始需要验货的订单", 3)
            return
        }
        //验货列表中所有商品已验数等于商品数
        for (item in mCheckoutOrder!!.Items) {
            item.checked_qty = item.qty
        }
        doCheckout()
    }

    /**
     * Picks one request. With IsMultiplePack on and boxes scanned, CheckoutByPack with the box
     * list; with a single pack id, CheckoutByPack for it alone. Otherwise OtherOutCheckOut for a
     * code that started with "q---", or Checkout with isForce. Success counts one more order and
     * hands io_id as text to the view; local state is not reset here.
     */
    fun doCheckout(isForce: Boolean = false, singlePackId: String? = null) {
        if (mCheckoutOrder == null) {
            mView.showError("请先扫描验货信息", 1)
            return
        }
        var params: MutableList<Any?>? = null
        var requestMethod: String? = null
        // The scanned box list takes priority over singlePackId when both are present.
        if (WmsConfig.getInstance().config.IsMultiplePack && !mPackList.isEmpty()) {
            requestMethod = "CheckoutByPack"
            params = mCheckoutOrder!!.buildPackParam(mPackList, mPackageBean, mPackageList)
        } else if (StringUtil.isNotEmpty(singlePackId)) {
            requestMethod = "CheckoutByPack"
            params = mCheckoutOrder!!.buildPackSingleParam(singlePackId)
        } else {
            if (mCheckoutOrder!!.isLocalCodeQ) {
                requestMethod = "OtherOutCheckOut"
                params = mCheckoutOrder!!.buildCheckoutQParam()
            } else {
                requestMethod = "Checkout"
                params = mCheckoutOrder!!.buildCheckoutOParam(
                    isForce,
                    mPackageBean,
                    mPackageList
                )
            }
        }
        JustRequestUtil.post(mView.activity,
            "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
            requestMethod, params, object : RequestCallBack<Any>() {
                override fun onSuccess(result: Any?, msg: String?) {
                    // The callback reads mCheckoutOrder when the response arrives, so the io_id
                    // sent is that of the order loaded at that moment.
                    mNumber++
                    mView.onCheckoutFinish(0, null, mCheckoutOrder!!.io_id.toString())
                }

                override fun onFailure(code: Int, msg: String) {
                    mView.onCheckoutFinish(-1, msg, null)
                }
            })
    }

    //组装列表展示数据
    fun transformAdapterData(showProduct: Boolean, findCode: String? = null): ArrayList<DataWrapperItem> {
        // Builds the list rows: one header row of type 1, followed by a type 2 row per item when
        // showProduct is true.
        val data = ArrayList<DataWrapperItem>()
        val headerData = CheckoutMultiInfoBean()
        // With no order loaded the header shows 0 of 0 and the running order count.
        if (mCheckoutOrder == null) {
            headerData.productCheckedText = mView.activity.getString(
                R.string.product_checked_number,
                0, 0
            )
            headerData.orderCheckedText = mView.activity.getString(R.string.order_checked_number, mNumber)
            data.add(
                DataWrapperItem(
                    1,
                    headerData
                )
            )
        } else {
            // The partner line appears only when IsTPWMergeDelivery is on and the current owner
            // equals AllCoId.
            if (WmsConfig.getInstance().config.IsTPWMergeDelivery && TextUtils.equals(
                    AppConfig.getMapVal("owner_co_id"),
                    WmsConfig.getInstance().config.AllCoId
                )
            ) {
                headerData.partnerText = mView.activity.getString(
                    R.string.partner_name,
                    mView.activity.getPartnerName(mCheckoutOrder!!.co_id)
                )
            }
            // Gift lines are left out of both totals. Example: a gift of 3 and a normal line of 5
            // with 2 checked show 2 of 5.
            var qty = 0
            var checkedQty = 0
            if (mCheckoutOrder!!.Items != null) {
                for (checkDetail in mCheckoutOrder!!.Items) {
                    if (!checkDetail.is_gift) {
                        qty += checkDetail.qty
                        checkedQty += checkDetail.checked_qty
                    }
                }
            }
            headerData.productCheckedText = mView.activity.getString(
                R.string.product_checked_number,
                checkedQty, qty
            )
            headerData.orderCheckedText =
                mView.activity.getString(R.string.order_checked_number, mNumber)
            headerData.oIdText =
                mView.activity.getString(R.string.inner_order_id, mCheckoutOrder!!.o_id.toString())
            // A bin_id from 0 to 9999 is shown through calcSeedBin; any other value gives empty
            // text.
            headerData.binIdText = if (mCheckoutOrder!!.bin_id >= 0 &&
                mCheckoutOrder!!.bin_id < 10000
            )
                mView.activity.getString(
                    R.string.seed_bin_id,
                    mView.activity.calcSeedBin(mCheckoutOrder!!.bin_id)
                )
            else
                ""
            headerData.lcText =
                mCheckoutOrder!!.lc_name + "：" + mCheckoutOrder!!.l_id
            headerData.giftText = getGiftInfo()
            // The total-usage line is shown only for the current match, and only when its line has
            // IsOrderUseQty set.
            if (mFindBean != null) {
                headerData.qtyAllText =
                    if (mFindBean!!.sku != null && mFindBean!!.sku.IsOrderUseQty) "总用量：" + DecimalUtil.getShowBigDecimal(
                        mFindBean!!.sku.TotalUseQty
                    ) else null
            }
            if (!StringUtil.isEmpty(mCheckoutOrder!!.Picker)) {
                headerData.pickUserText = mView.activity.getString(
                    R.string.picked_user,
                    mCheckoutOrder!!.Picker
                )
            }
            if (!StringUtil.isEmpty(mCheckoutOrder!!.Remark)) {
                headerData.remarkText =
                    mView.activity.getString(R.string.remark, mCheckoutOrder!!.Remark)
            }
            if (StringUtil.isNotEmpty(mCheckoutOrder!!.WaveRemark)) {
                headerData.waveRemarkText = mView.activity.getString(
                    R.string.wave_remark,
                    mCheckoutOrder!!.WaveRemark
                )
            }
            if (mPackageBean != null) {
                headerData.packageInfoText = mView.activity.getString(
                    R.string.package_info,
                    mPackageBean!!.sku_id + "（" + mPackageBean!!.name + "）"
                )
            }
            data.add(
                DataWrapperItem(
                    1,
                    headerData
                )
            )
            //商品节点
            if (showProduct) {
                // The line whose sku_id equals findCode is moved to the front of Items itself, not
                // of a copy, so the new order lasts after this call. A match already at index 0 or
                // no match leaves Items unchanged.
                var mIndex = -1
                if (mCheckoutOrder!!.Items != null) {
                    for (i in mCheckoutOrder!!.Items.indices) {
                        val mSku = mCheckoutOrder!!.Items[i] ?: continue
                        if (StringUtil.equals(findCode, mSku.sku_id)) {
                            mIndex = i
                            break
                        }
                    }
                    //将数组元素移到首位
                    if (mIndex > 0) {
                        val realSku = mCheckoutOrder!!.Items.removeAt(mIndex)
                        mCheckoutOrder!!.Items.add(0, realSku)
                    }
                    // Null entries in Items are skipped for the rows.
                    for (i in mCheckoutOrder!!.Items.indices) {
                        val sku = mCheckoutOrder!!.Items[i] ?: continue
                        data.add(
                            DataWrapperItem(
                                2,
                                sku
                            )
                        )
                    }
                }
            }
        }
        return data
    }

    /**
     * False with no order. Otherwise every line needs checked_qty at least qty; gifts are skipped
     * only when GifeCheckout is on and gifts were excluded through setCheckGift.
     */
    val isCheckFinish: Boolean
        get() {
            if (mCheckoutOrder == null ||
                mCheckoutOrder!!.Items == null
            ) {
                return false
            }
            for (checkoutDetail in mCheckoutOrder!!.Items) {
                if (WmsConfig.getInstance()
                        .config.GifeCheckout && !isCheckGift && checkoutDetail.is_gift
                ) {
                    continue
                }
                if (checkoutDetail.checked_qty < checkoutDetail.qty) {
                    return false
                }
            }
            return true
        }

    //如果全部验货完成，则插入到列表之后
    fun sortSkuItems(sku: Sku) {
        // Moves a line to the end of Items once its checked_qty equals its qty exactly. Example:
        // [A, B, C] with A done becomes [B, C, A].
        if (mCheckoutOrder == null) {
            return
        }
        //存在组合装时不调整顺序
        if (CommonUtil.isNotEmptyList(mCheckoutOrder!!.CombineItems)) {
            // Orders with combine lines keep the server order, which matches onOrderLoadedInner
            // not sorting them.
            return
        }
        if (mCheckoutOrder!!.Items == null || sku.checked_qty != sku.qty) {
            return
        }
        // remove then add at the end; a line not in Items is simply appended.
        mCheckoutOrder!!.Items.remove(sku)
        mCheckoutOrder!!.Items.add(sku)
    }

    /**
     * True when any line is a gift; false with no order or no Items.
     */
    fun hasGift(): Boolean {
        if (mCheckoutOrder == null ||
            mCheckoutOrder!!.Items == null
        ) {
            return false
        }
        for (checkInfoBean in mCheckoutOrder!!.Items) {
            if (checkInfoBean.is_gift) {
                return true
            }
        }
        return false
    }


    /**
     * Builds the gift header text. A prefix comes first, then comma-separated sku_id*qty entries,
     * each marked as done when its checked_qty equals its qty, and a placeholder when there are no
     * gifts.
     */
    private fun getGiftInfo(): String {
        var giftInfo = ""
        if (mCheckoutOrder == null ||
            mCheckoutOrder!!.Items == null
        ) {
            return giftInfo
        }
        for (orderDetailItem in mCheckoutOrder!!.Items) {
            if (orderDetailItem.is_gift) {
                giftInfo += if (StringUtil.isEmpty(giftInfo)) "赠品：" else ","
                giftInfo += if (orderDetailItem.qty == orderDetailItem.checked_qty) orderDetailItem.sku_id + "*" + orderDetailItem.qty + " 已验货" else orderDetailItem.sku_id + "*" + orderDetailItem.qty
            }
        }
        if (StringUtil.isEmpty(giftInfo)) {
            giftInfo = "赠品：（无）"
        }
        return giftInfo
    }

    /**
     * All-owner mode means the owner_co_id in AppConfig equals AllCoId, ignoring case.
     */
    private fun isByAll(): Boolean {
        return AppConfig.getMapVal("owner_co_id")
            .equals(WmsConfig.getInstance().config.AllCoId, ignoreCase = true)
    }

    /**
     * With an empty owner the lookup uses srcId and skuId for the current company. With an owner
     * it uses skuId with that owner and name, and srcId is not passed.
     */
    private fun getSkuInfoAuto(skuId: String?, srcId: String?, owner_co_id: String? = null,
                               owner_co_name: String? = null, listener: CommonRequest.OnSkuLoadListener) {
        //未指定货主时按当前公司加载
        if (StringUtil.isEmpty(owner_co_id)) {
            // Scan.Checkout and true are passed the same way on both branches.
            CommonRequest.getSkuInfo(mView.activity, Scan.Checkout, srcId, skuId, true,
                listener)
        } else {
            //按指定货主加载
            CommonRequest.getSkuInfoJson(mView.activity, Scan.Checkout, skuId,
                owner_co_id, owner_co_name, true, listener)
        }
    }

    /**
     * Every status passed to these callbacks from this presenter is 0 for success or -1 for
     * failure, and msg is filled on failure.
     */
    interface CheckoutMultiView : IView {
        val activity: ErpBaseActivity
        fun onLidLoaded(status: Int, msg: String?, checkoutOrder: CheckoutMultiRespBean?)
        fun onLoadHangLoaded(status: Int, msg: String?)
        fun onHangLoaded(status: Int, msg: String?)
        fun onGiveUpLoaded(status: Int, msg: String?)
        fun onOrderLoaded(checkoutMultiRespBean: CheckoutMultiRespBean)
        /**
         * On success findSku is the matched bean, or a bean built with true after a whole box was
         * counted.
         */
        fun onSkuLoaded(status: Int, msg: String?, findSku: CheckoutMultiSkuFindBean?)
        fun onSkuLoadedByAll(checkSkuBeans: ArrayList<SearchSkuByAll>, coId: String?)
        fun onQtyLoadedFail(fromEdit: EditText?, msg: String?)
        fun onPackageLoaded(status: Int, msg: String?, skuInfo: SkuInfo?)

        /**@param status 0 正常*/
        fun onSnLoaded(status: Int, msg: String?)
        fun onSkuCheckout(checkInfo: Sku)
        fun onCheckoutFinish(status: Int, msg: String?, ioId: String?)
        /**
         * Its return value is only read in doLoadSkuInfo, where false leads to entering the
         * looked-up sku directly.
         */
        fun needJumpSkuList(skuInfo: SkuInfo?): Boolean
    }

    /**
     * Only read by isCheckFinish, and only when GifeCheckout is on.
     */
    fun setCheckGift(isCheckGift: Boolean) {
        this.isCheckGift = isCheckGift
    }

    /**
     * Returns the live order, so changes the caller makes to it affect the presenter's counts.
     */
    fun getCheckoutOrderData(): CheckoutMultiRespBean? {
        return mCheckoutOrder
    }

    //当前订单是否已标记验货
    fun isOnlyLidCheckout(): Boolean {
        // When true, doPackageEnter treats the next package scan as a direct Package check.
        return mCheckoutOrder != null && mCheckoutOrder!!.is_checkout
    }

    //获取验货单号
    fun getCheckoutIoId(): Long? {
        // Null when no order is loaded.
        return mCheckoutOrder?.io_id
    }

    /**
     * The same list object this presenter changes, not a copy.
     */
    fun getPackageMaterial(): java.util.ArrayList<MultiPackageBean> {
        return mPackageList
    }

    //按扫描快递单，扫描完成单数
    fun addCheckoutNumber() {
        // Lets the view count an order finished by other means in the header total.
        mNumber++
    }

    //重置数据
    fun reset() {
        // Clears all per-order state; mNumber and isCheckGift are kept.
        mSnSet.clear()
        mPackList.clear()
        mPackageList.clear()
        mPackageBean = null
        mCheckoutOrder = null
        mFindBean = null
    }
}
