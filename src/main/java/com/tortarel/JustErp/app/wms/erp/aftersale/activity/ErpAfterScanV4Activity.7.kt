package com.tortarel.JustErp.app.wms.erp.aftersale.activity

import android.app.AlertDialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.customview.WeightInputView
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSearchRespBean
import com.tortarel.JustErp.app.wms.erp.aftersale.model.ExpressSearchRespBean.SkuItemBean
import com.tortarel.JustErp.app.wms.erp.aftersale.presenter.AfterSalePicPresenter
import com.tortarel.JustErp.common.util.DebugLog
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.common.util.ToastUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent
import com.tortarel.JustErp.lib.logic.util.DialogJst
import com.tortarel.JustErp.lib.logic.util.SoundUtil
import com.tortarel.JustErp.lib.logic.util.WaveSound
import com.tortarel.JustErp.lib.small.RouterUtil

class ErpAfterScanV4Activity : ErpBaseActivity(), View.OnClickListener, TextView.OnEditorActionListener,
    AfterSalePicPresenter.IUploadPicView {

    private lateinit var mEtQty: EditText
    private lateinit var mViewWeightInput: WeightInputView
    private lateinit var mTvQuestionType: TextView
    private var disabledActionList = ArrayList<String>()

    private var mQuestionIndex: Int = 0
    private var asQuestionList: Array<String>? = null

    private var mSkuItem: SkuItemBean? = null

    private var cpSkuTs: Long? = null

    private var hasAsInfo: Boolean = false

    private var mPackts = ArrayList<ExpressSearchRespBean>()
    private var mActiveExpressPackage: ExpressSearchRespBean? = null
    private var mActiveExpressSku: SkuItemBean? = null
    private var isScanSkuForAsInfo: Boolean = false//扫码查售后单信息

    private var mSkuSnList = ArrayList<String>()

    private fun setLocalData(skuInfo: SkuItemBean, skuId: String, type: String, isCombine: Boolean) {

        val skuItem = skuInfo

        var scanSkuItem: SkuItemBean? = getScanSku(skuItem, type, isCombine)
        // realQty is read here because, when nothing matches, skuInfo itself becomes the new entry
        // and its currentQty is reset to 0 below; the combined branch still needs the scanned
        // quantity.
        val realQty = skuInfo.currentQty
        if (scanSkuItem == null) {
            if (disabledActionList.contains("创建无信息件售后单")) {
                showErrorMsg("无创建无信息件售后单权限！")
                // Resetting to 0 suppresses the cost report for this rejected scan.
                cpSkuTs = 0
                return
            }

            scanSkuItem = skuItem
            scanSkuItem!!.type = type
            scanSkuItem.currentQty = 0
            // The warning is only given when after-sale info has been loaded.
            if (hasAsInfo) {
                if (isCombine)
                    ToastUtil.getInstance().showToast("[$skuId]不是订单退货商品")
                else
                    speak("不是订单退货商品", 1.5f)
            }
        } else {
            SoundUtil.getInstance().playEnd()
        }

        var isPackageExsited = false
        var mActiveIndex = -1
        // Exchange items are appended to the active package without any duplicate check.
        if (TextUtils.equals(type, "换货")) {
            if (null != mActiveExpressPackage && mActiveExpressPackage?.items != null) {
                mActiveExpressPackage?.items?.add(scanSkuItem)
            }
        } else {
            for (i in mPackts.indices) {
                for (j in 0 until mPackts[i].items.size) {

                    if (TextUtils.equals(
                            mPackts[i].items.get(j).skuId,
                            scanSkuItem.skuId
                        ) && TextUtils.equals(mPackts[i].items.get(j).oId, scanSkuItem.oId)
                        && TextUtils.equals(scanSkuItem.type, mPackts[i].items.get(j).type)
                    ) {
                        // The scan continues after a match, so the last package holding this item
                        // decides mActiveIndex.
                        mActiveIndex = i
                        continue
                    }
                }
            }

            // Unmatched items, or a lookup scan that found no after-sale info, go to the single
            // 系统自动判断 package. It is created once and inserted at index 0.
            if (mActiveIndex < 0 || (isScanSkuForAsInfo && !hasAsInfo)) {

                for (expressPackage in mPackts) {
                    if ("系统自动判断" == expressPackage.order.remark) {
                        run {
                            expressPackage.items.add(scanSkuItem)
                            isPackageExsited = true
                            mActiveExpressPackage = expressPackage
                            return@run
                        }
                    }
                }

                if (!isPackageExsited) {
                    mActiveExpressPackage = ExpressSearchRespBean()
                    mActiveExpressPackage!!.order = ExpressSearchRespBean.OrderBean()
                    mActiveExpressPackage!!.afterSale = ExpressSearchRespBean.AfterSaleBean()
                    mActiveExpressPackage!!.items = ArrayList<SkuItemBean>()
                    mActiveExpressPackage!!.order.remark = "系统自动判断"
                    mActiveExpressPackage!!.order.oId = scanSkuItem!!.oId
                    mActiveExpressPackage!!.items.add(scanSkuItem!!)
                    mPackts.add(0, mActiveExpressPackage!!)
                }

                refreshActive(mActiveExpressPackage)
            }
        }
        mActiveExpressSku = scanSkuItem
        showSkuInfo()

        // Serial-number items count one per scan, and the scanned code is kept as the serial.
        if (skuInfo.isSkuSn) {
            scanSkuItem!!.addSkuSns(skuId)
            mSkuSnList.add(skuId)
            checkQty(1)
        } else if (isByEach && !isCombine)
            checkQty(1)
        else if (null != mSkuItem && isCombine)
            checkQty(realQty)
        else if (!isCombine) {
            val changeQty = JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY, false)
            // This preference decides whether the weight editor or the quantity field receives
            // focus for manual entry.
            val editText = if (changeQty) mViewWeightInput.editor else mEtQty
            setFocusAndSetText(editText, "")
        }
        refreshAsId()
        // cpSkuTs must be non-null here. A value of 0 means no timing is pending, and it is reset
        // after one report.
        if (cpSkuTs!! > 0) {
            DebugLog.d(
                "after_scan_sku",
                "cost: " + (System.currentTimeMillis() - cpSkuTs!!)
            )
            UMengEvent.afterScanSkuCost(System.currentTimeMillis() - cpSkuTs!!)
            cpSkuTs = 0
        }
    }

    private fun refreshActive(activeExpressPackage: ExpressSearchRespBean?) {

        if (null != activeExpressPackage) {
            for (express in mPackts) {
                // A package is active only when both asId and oId equal the given one's. The given
                // package is then forced active even if no list entry matched.
                express.isActive = (TextUtils.equals(
                    express.afterSale.asId,
                    activeExpressPackage.afterSale.asId
                ) && express.order.oId == activeExpressPackage.order.oId)
            }

            activeExpressPackage.isActive = true
        }

        refreshAsId()
    }

    private fun getScanSku(skuInfo: SkuItemBean, type: String, isCombine: Boolean): SkuItemBean? {

        var res: SkuItemBean? = null
        // Only 退货, 维修 and 其它 can match a cached item. For any other type, including 换货, every
        // condition fails and this always returns null.
        val isLocalSearch = listOf("退货", "维修", "其它").contains(type)

        //先从临时缓存匹配
        if (mActiveExpressPackage != null) {
            mActiveExpressPackage!!.items.forEach { item ->
                if ((item.skuId.equals(skuInfo.skuId, true) || item.skuSns.contains(skuInfo.skuId))
                    && (!isCombine || item.combineSkuId.equals(skuInfo.combineSkuId))
                    && isLocalSearch && (!skuInfo.isSkuSn || TextUtils.equals(item.oId, skuInfo.oId))
                ) {
                    res = item
                    // This records whether the match came from a stored serial number rather than
                    // the SKU id.
                    item.isSkuSnInTemp =  item.skuSns.contains(skuInfo.skuId)
                    // This return is inside inline forEach lambdas, so it leaves getScanSku with
                    // the first match; later passes are skipped.
                    return res//临时缓存匹配
                }
            }
        }

        //从服务器缓存匹配
        mPackts.forEach { packItem ->
            packItem.items.forEach { item ->
                if ((item.skuId.equals(skuInfo.skuId, true) || item.skuSns.contains(skuInfo.skuId))
                    && (!isCombine || item.combineSkuId.equals(skuInfo.combineSkuId))
                    && isLocalSearch && (!skuInfo.isSkuSn || ((TextUtils.equals(
                        item.oId,
                        skuInfo.oId
                    )
                            || StringUtil.isEmpty(skuInfo.oId))
                            && (item.qty - item.currentQty) >0))
                ) {
                    // For serial-number items, this pass needs the same order (or no order on the
                    // scan) and quantity still open. For example, qty 3 with currentQty 3 is
                    // skipped.
                    res = item
                    item.isSkuSnInTemp =  item.skuSns.contains(skuInfo.skuId)
                    return res//服务器缓存匹配
                }
            }
        }

        //序列号商品按订单号精确匹配
        if (skuInfo.isSkuSn) {
            // This pass runs only if the pass above found nothing. It matches serial items by
            // exact order even when their quantity is fully counted.
            mPackts.forEach { packItem ->
                packItem.items.forEach { item ->
                    if ((item.skuId.equals(skuInfo.skuId, true) || item.skuSns.contains(skuInfo.skuId))
                        && (!isCombine || item.combineSkuId.equals(skuInfo.combineSkuId))
                        && isLocalSearch && TextUtils.equals(item.oId, skuInfo.oId)
                    ) {
                        res = item
                        item.isSkuSnInTemp =  item.skuSns.contains(skuInfo.skuId)

                        return res//服务器缓存匹配
                    }
                }
            }
        }

        return res
    }

    /**
     *
     * 合并包裹信息
     */
    private fun mergeAsPacks(remotes: ExpressSearchRespBean, skuItem: SkuItemBean) {

        // When the list is empty, the remote package is taken as is.
        if (mPackts.size == 0) {
            mPackts.add(remotes)
            return
        }
        var isPackExisted = false
        var isSkuExisted = false
        for (packItem in mPackts) {

            if (packItem.order.oId == remotes.order.oId) {
                isPackExisted = true

                for (item in packItem.items) {
                    if (item.skuId.equals(skuItem.skuId, true)) {
                        isSkuExisted = true
                        // The order already holds this SKU, so nothing is merged.
                        return
                    }
                }
            }
        }

        if (!isPackExisted) {
            mPackts.add(remotes)
            return
        }

        if (!isSkuExisted) {
            val sourcePack =
                mPackts.firstOrNull { packItem -> packItem.order.oId == remotes.order.oId }
                    ?: return

            val hasSku =
                sourcePack.items.any { packItem -> packItem.skuId.equals(skuItem.skuId, true) }
            if (!hasSku) {
                // All remote items of that order are added, not only the scanned SKU.
                sourcePack.items.addAll(remotes.items)
            }
        }
    }

    private fun showQuestion() {
        val questionList = asQuestionList ?: return
        // More than 30 questions go to a separate screen with request code 201; the list is passed
        // through temp storage. Shorter lists use an inline single-choice dialog.
        if (questionList.size > 30) {
            JustSP.get().saveTempData(JSON.toJSONString(asQuestionList))
            RouterUtil.startActivityForResult(
                this as Context,
                "/wms/afterSale/question",
                201
            )
        } else {
            val builderSingle = AlertDialog.Builder(this)
            builderSingle.setTitle("请选择问题类型")

            builderSingle.setSingleChoiceItems(
                asQuestionList,
                mQuestionIndex
            ) { dialog, position ->
                mQuestionIndex = position
                mTvQuestionType.text = asQuestionList!![mQuestionIndex]
                dialog.dismiss()
            }

            builderSingle.show()
        }
    }

    private fun showErrorMsg(msg: String?) {
        // A null or empty message shows nothing.
        if (StringUtil.isEmpty(msg)) return
        // Messages about disabled product data also play a warning sound.
        if (msg!!.contains("商品资料禁用")) WaveSound.getInstance().playSkuForbid(mBaseContext)
        DialogJst.showError(this as Context, msg, 3)

    }
}
