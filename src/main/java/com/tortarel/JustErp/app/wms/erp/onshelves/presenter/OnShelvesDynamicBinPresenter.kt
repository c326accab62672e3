/*
 * Drives a scan-by-scan put-away of goods from a mobile ("dynamic") bin into a fixed bin, and
 * reports each step's outcome to the view as a status code (0 success, -1 failure) plus a message.
 * The steps run in order. A bin scan loads the bin's packs and SKUs from the web API. An optional
 * pack scan narrows the SKU source to one pack. A SKU scan is matched locally and falls back to a
 * remote lookup. The quantity is checked against the SKU's remaining stock, and a target-bin scan
 * posts the move. The four fields hold this shared state, and each step relies on the ones before
 * it having filled them.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.erp.movegood.model.MoveSkuBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.LoadSkuBinBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.DynamicBinDataRespBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.DynamicBinDataRespBean.Pack
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.DynamicBinDataRespBean.Sku
import com.tortarel.JustErp.app.wms.erp.onshelves.ui.ErpOnShelvesDynamicBinActivity
import com.tortarel.JustErp.app.wms.model.SkuListBean
import com.tortarel.JustErp.common.util.DecimalUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse
import net.jaltador.small.Small
import java.math.BigDecimal

/**
 * 动态仓位上架
 */
class OnShelvesDynamicBinPresenter(mView: ErpOnShelvesDynamicBinActivity) : MVPBasePresenter<OnShelvesDynamicBinPresenter.OnShelvesDynamicBinView>(mView) {

    /**
     * Null until a bin scan succeeds, and cleared again by reset unless the bin is locked; the
     * pack and SKU steps guard against null, but doGetSkuBinInfo, doBinEnter and the qty read
     * after a move use it or the SKU unchecked.
     */
    private var mDynamicBinData: DynamicBinDataRespBean? = null// 动态仓位数据
    /**
     * When set, SKU matching, listing and post-move removal all use this pack's SKUs instead of
     * the bin's top-level SKUs.
     */
    private var mPack: Pack? = null
    /**
     * Its localTempData refers to the loaded Sku entry, so quantity checks and decrements act
     * directly on the in-memory bin data.
     */
    private var mSkuInfo: SkuInfo? = null // SkuInfo
    /**
     * Running total of moved quantity across many SKUs; only a full reset zeros it.
     */
    private var mOnShelvesSum: BigDecimal = BigDecimal.ZERO // 上架数量

    /**
     * 动态仓位enter事件
     */
    fun doDynamicBinEnter(text: String) {
        val reqBean = JSONObject()
        reqBean["name"] = text
        // The scanned bin name is sent as "name". A new bin is stored without clearing any
        // previously chosen pack or SKU.
        JustRequestUtil.postWebapi(mView.activity, "/webapi/WmsApi/SkuBinQuery/LoadMobileBinSkuInfo", reqBean, object : DataListener<DynamicBinDataRespBean>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<DynamicBinDataRespBean>) {
                // A success flag without data still counts as failure.
                if (response.isSuccess && response.hasData()) {
                    mDynamicBinData = response.data
                    mView.onDynamicBinLoaded(0, null)
                } else {
                    mView.onDynamicBinLoaded(-1, response.msg)
                }
            }

            override fun onFailure(eventId: Int, response: BaseResponse<DynamicBinDataRespBean>) {
                mView.onDynamicBinLoaded(-1, response.msg)
            }
        })
    }

    /**
     * 动态仓位箱enter事件
     */
    fun doPackEnter(text: String) {
        if (mDynamicBinData == null) {
            mView.onPackLoaded(-1, "移动仓位数据异常，请重试")
            return
        }
        // A bin with no packs rejects every pack scan with the same "not found" message as an
        // unknown pack id.
        if (CommonUtil.isEmptyList(mDynamicBinData?.packs)) {
            mView.onPackLoaded(-1, "移动仓位中不存在该箱")
            return
        }
        for (pack in mDynamicBinData!!.packs) {
            // Pack ids match case-insensitively, and the first match wins.
            if (StringUtil.equalsIgnoreCase(pack.packId, text)) {
                // A matching pack with no SKUs is rejected and leaves the previous mPack in place.
                if (CommonUtil.isEmptyList(pack.skus)) {
                    mView.onPackLoaded(-1, "该箱中无商品")
                } else {
                    mPack = pack
                    mView.onPackLoaded(0, null)
                }
                // Returns after the first matching pack whatever its outcome, so later packs with
                // the same id are never examined.
                return
            }
        }
        mView.onPackLoaded(-1, "移动仓位中不存在该箱")
    }

    /**
     * 获取商品信息
     *
     * @param input       原始条码
     * @param text        解码后的条码
     * @param isSureSkuId 条码是否已确定为skuId
     * @param skuInfo     SkuInfo
     */
    fun doSkuEnter(input: String, text: String, isSureSkuId: Boolean = false, skuInfo: SkuInfo? = null) {
        if (mDynamicBinData == null) {
            mView.onSkuLoaded(-1, "移动仓位数据异常，请重试", null)
            return
        }
        // The SKU source follows the earlier pack scan. Without one, the whole bin's SKU list is
        // searched.
        val sourceSkuList = if (mPack != null) mPack!!.skus else mDynamicBinData!!.skus
        if (CommonUtil.isEmptyList(sourceSkuList)) {
            mView.onSkuLoaded(-1, "移动仓位中无商品", null)
            return
        }
        var result: SkuInfo? = null
        // 匹配skuId
        for (sku in sourceSkuList) {
            // The skuId pass runs even when isSureSkuId is true; the passes after it are skipped
            // in that case.
            if (StringUtil.equalsIgnoreCase(text, sku.skuId)) {
                // 直接获取
                result = buildSkuInfo(sku)
                break
            }
        }
        // The fallbacks run in order: SKU code, then other barcodes, then batch sub-pack id. Each
        // runs only if the earlier passes found nothing.
        if (!isSureSkuId) {
            // 匹配商家编码skuCode，开启一物多码时需要循环完匹配的SKU
            if (result == null) {
                for (sku in sourceSkuList) {
                    if (StringUtil.equalsIgnoreCase(text, sku.skuCode)) {
                        if (result == null) { // 初始化
                            result = buildSkuInfo(sku)
                            // The item list starts empty on the first code match.
                            result.skuCodeItems = JSONArray() // 新增skuCodeItems
                        }
                        // With this setting off, the loop stops before adding any item, so
                        // skuCodeItems stays empty. With it on, every SKU sharing the code is
                        // added, the first included. Example: two SKUs with code A give a result
                        // built from the first, with two items.
                        if (!WmsConfig.getInstance().config.OneToMoreSkuPick) { // 未开启一物多码时找到第一个后退出循环
                            break
                        }
                        val item = JSONObject()
                        item["sku_id"] = sku.skuId
                        item["name"] = sku.name
                        item["i_id"] = sku.iId
                        item["properties_value"] = sku.propertiesValue
                        item["pic"] = sku.pic
                        item["sku_code"] = sku.skuCode
                        result.skuCodeItems.add(item)
                    }
                }
            }
            // 匹配商品的其他条码
            if (result == null) {
                // The labelled break leaves both loops at the first matching other barcode.
                exitLoop@ for (sku in sourceSkuList) {
                    if (!CommonUtil.isEmptyList(sku.otherCode)) {
                        for (otherCode in sku.otherCode) {
                            if (StringUtil.equalsIgnoreCase(text, otherCode)) {
                                result = buildSkuInfo(sku)
                                break@exitLoop
                            }
                        }
                    }
                }
            }
            // 扫描生产批次sku时
            if (result == null && WmsConfig.getInstance().config.ProducedBatchSkuPack) {
                // Only with ProducedBatchSkuPack enabled. A matching sub-pack id copies its unit
                // and per-pack quantity, which doQtyEnter later uses as a multiplier.
                exitLoop@ for (sku in sourceSkuList) {
                    if (!CommonUtil.isEmptyList(sku.skuPacks)) {
                        for (skuPack in sku.skuPacks) {
                            if (StringUtil.equalsIgnoreCase(text, skuPack.subPackId)) {
                                result = buildSkuInfo(sku)
                                result.subPackUnit = skuPack.subPackUnit
                                result.SubPackQty = skuPack.subPackQty
                                break@exitLoop
                            }
                        }
                    }
                }
            }
        }
        if (result != null) {
            // If the view reports it needs to jump, processing stops here and mSkuInfo keeps its
            // previous value.
            if (mView.needJumpSkuList(result)) {
                return
            }
            // On the second pass after a remote lookup, the remote SkuInfo is kept but now points
            // at the bin's Sku, so quantity checks use the bin's stock.
            skuInfo?.localTempData = (result.localTempData)
            mSkuInfo = skuInfo ?: result
            mView.onSkuLoaded(0, null, mSkuInfo)
        } else {
            // The isSureSkuId flag marks the second pass, so a miss here ends the search instead
            // of querying remotely again and recursing.
            if (isSureSkuId) {
                mView.onSkuLoaded(-1, "移动仓位中不存在该商品", null)
            } else {
                // 查询商品资料
                CommonRequest.getSkuInfo(mView.activity, Scan.Shelve, input, text, object : CommonRequest.OnSkuLoadListener {
                    override fun onSkuLoaded(ajaxInfo: AjaxInfo?) {
                        // Ignores the callback once the activity is finishing.
                        if (isViewDisable()) {
                            return
                        }
                        if (ajaxInfo != null && ajaxInfo.IsSuccess && ajaxInfo.Obj != null) {
                            // 再次查询动态仓位
                            if (ajaxInfo.Obj is SkuInfo) {
                                val ret = ajaxInfo.Obj as SkuInfo
                                if (mView.needJumpSkuList(ret)) {
                                    return
                                }
                                doSkuEnter(ret.SkuId, ret.SkuId, true, ret)
                            }
                        } else {
                            // The message is null when no AjaxInfo came back.
                            mView.onSkuLoaded(-1, ajaxInfo?.ErrorMsg, null)
                        }
                    }
                })
            }
        }
    }

    /**
     * 构建SkuInfo
     */
    private fun buildSkuInfo(sku: Sku): SkuInfo {
        // Copies display and code fields. SubPackQty is left at SkuInfo's default, so only a
        // sub-pack match sets a multiplier.
        val ret = SkuInfo()
        ret.SkuId = sku.skuId
        ret.Name = sku.name
        ret.IId = sku.iId
        ret.PropertiesValue = sku.propertiesValue
        ret.pic = sku.pic
        ret.SkuCode = sku.skuCode
        ret.OtherSkus = sku.otherCode
        ret.other_1 = sku.other1
        ret.Labels = sku.Labels
        ret.Weight = sku.weight
        ret.localTempData = sku
        return ret
    }

    /**
     * 从后台加载并计算商品仓位信息
     */
    fun doGetSkuBinInfo(toBinWhIds: ArrayList<Int>) {
        // Requires a scanned SKU and a loaded bin, since both are dereferenced unchecked; the pack
        // id is sent only when a pack was chosen.
        val bean = LoadSkuBinBean()
        bean.SkuId = mSkuInfo!!.SkuId
        bean.ToBinWhIds = toBinWhIds
        if (mPack != null) {
            bean.PackId = mPack!!.packId
        }
        bean.mobileBin = mDynamicBinData!!.binName
        JustRequestUtil.postWebapi(Small.getContext(), "/webapi/WmsApi/SkuBinQuery/LoadAndCalcSkuBinInfos", BaseReqBean(bean), object : DataListener<SkuBinInfoWhIdBean>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<SkuBinInfoWhIdBean>) {
                // A response whose sku_id differs from the current SKU is treated as a failure. A
                // late reply for a previously scanned SKU therefore yields null.
                if (response.isSuccess && response.hasData() && StringUtil.equalsIgnoreCase(response.data!!.sku_id, mSkuInfo?.SkuId)) {
                    mView.onShouldBinLoaded(response.data)
                } else {
                    mView.onShouldBinLoaded(null)
                }
            }

            override fun onFailure(eventId: Int, response: BaseResponse<SkuBinInfoWhIdBean>) {
                mView.onShouldBinLoaded(null)
            }
        })
    }


    /**
     * 数量enter事件
     */
    fun doQtyEnter(qty: BigDecimal) {
        var qty = qty
        // 转换为实际数量
        if (mSkuInfo!!.SubPackQty > 0) {
            // Converts packs to units, e.g. 3 entered with SubPackQty 12 gives 36.
            qty = DecimalUtil.multiply(qty, mSkuInfo!!.SubPackQty)
        }
        // 判断是否超过移动数量
        if (mSkuInfo!!.localTempData is Sku && (mSkuInfo!!.localTempData as Sku).qty.compareTo(qty) < 0) {
            // Rejected when the bin holds less than the converted quantity, e.g. 30 available
            // against 36; an equal amount is allowed.
            mView.onQtyLoaded(-1, "移动仓位该商品数量不足")
            return
        }
        // Stores the converted unit quantity that doBinEnter sends.
        mSkuInfo!!.Qty = qty
        mView.onQtyLoaded(0, null)
    }

    /**
     * 仓位enter事件
     * 动态仓位上架
     */
    fun doBinEnter(text: String, remark: String?) {
        val params: MutableList<Any?> = ArrayList()
        val reqBean = MoveSkuBean()
        // The move's source is the mobile bin's name, and its target is the scanned bin text.
        reqBean.fromPackId = mDynamicBinData!!.binName // 来源移动仓位
        reqBean.toPackId = text
        if (mPack != null) {
            reqBean.FromBindPackId = mPack!!.packId // 箱
        }
        reqBean.skuId = mSkuInfo!!.SkuId
        reqBean.skuQty = mSkuInfo!!.Qty
        reqBean.MobileBinType = 1 // 移动仓位类型
        reqBean.remark = remark
        // The request body is a single JSON string of the move bean.
        params.add(JSON.toJSONString(reqBean))
        JustRequestUtil.post(mView.activity,
                "/app/wms/Pack/MovePack.aspx",
                "MoveSkuAction", params,
                object : RequestCallBack<Any?>() {
                    override fun onSuccess(obj: Any?, msg: String?) {
                        // 累计上架数量
                        mOnShelvesSum = DecimalUtil.add(mSkuInfo!!.Qty, mOnShelvesSum)
                        // 移动仓位剩余数量
                        var qty = BigDecimal.ZERO
                        if (mSkuInfo!!.localTempData is Sku) {
                            val sku = mSkuInfo!!.localTempData as Sku
                            // Decrements the shared Sku in place, e.g. 50 in the bin, 20 moved,
                            // leaves 30, which is reported. At zero the entry is removed from the
                            // pack or bin list, so later matching and listing skip it.
                            sku.qty = DecimalUtil.subtract(sku.qty, mSkuInfo!!.Qty)
                            qty = sku.qty
                            if (DecimalUtil.equalToZero(sku.qty)) {
                                if (mPack != null) {
                                    mPack!!.skus.remove(sku)
                                } else {
                                    mDynamicBinData!!.skus.remove(sku)
                                }
                            }
                        }
                        // 成功
                        mView.onBinLoaded(0, null, mOnShelvesSum, qty)
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        // On failure the sum and remaining quantity are reported unchanged.
                        mView.onBinLoaded(-1, msg, mOnShelvesSum, (mSkuInfo!!.localTempData as Sku).qty)
                    }
                })
    }

    /**
     * 重置
     */
    fun reset(isLockDynamicBin: Boolean, isReset: Boolean) {
        // The pack and SKU are always cleared, so the next cycle starts from a pack or SKU scan.
        mPack = null
        mSkuInfo = null
        // Bin data survives only when locked and not a full reset. Locked plus reset, or unlocked,
        // clears it.
        if (!isLockDynamicBin || isReset) { // 锁定移动仓位且非重置时保留现有数据
            mDynamicBinData = null
        }
        if (isReset) {
            mOnShelvesSum = BigDecimal.ZERO // 重置上架总量
        }
    }

    /**
     * 取得商品列表
     */
    val skuData: ArrayList<SkuListBean>? get() {
        if (mDynamicBinData == null) {
            return null
        }
        // Uses the same source choice as doSkuEnter. A null list or null bin yields null rather
        // than an empty list.
        val sourceSkuList: List<Sku> = if (mPack != null) mPack?.skus ?: return null else mDynamicBinData?.skus ?: return null
        if (CommonUtil.isEmptyList(sourceSkuList)) {
            return null
        }
        val data: ArrayList<SkuListBean> = ArrayList()
        for (sku in sourceSkuList) {
            val item = SkuListBean().apply {
                sku_id = sku.skuId
                name = sku.name
                pic = sku.pic
                IId = sku.iId
                properties_value = sku.propertiesValue
                // Quantities pass through the display formatter, while the Sku objects keep their
                // raw values.
                qty = DecimalUtil.getShowBigDecimal(sku.qty)
            }
            data.add(item)
        }
        return data
    }

    private fun isViewDisable(): Boolean {
        // Used in the remote SKU callback to skip view updates after the activity starts
        // finishing.
        return mView == null || mView.activity.isFinishing
    }

    /**
     * 动态仓位上架view
     */
    interface OnShelvesDynamicBinView : IView {

        /**
         * Supplies the context for web requests and the finishing check.
         */
        val activity: ErpBaseActivity

        /**
         * 动态仓位扫描
         * @param status
         * @param msg
         */
        fun onDynamicBinLoaded(status: Int, msg: String?)

        /**
         * 动态仓位箱扫描
         * @param status
         * @param msg
         */
        fun onPackLoaded(status: Int, msg: String?)

        /**
         * 商品扫描
         * @param status
         * @param msg
         */
        fun onSkuLoaded(status: Int, msg: String?, skuInfo: SkuInfo?)

        /**
         * 数量扫描
         * @param status
         * @param msg
         */
        fun onQtyLoaded(status: Int, msg: String?)

        /**
         * 上架仓位扫描
         * @param sum
         * @param dynamicQty
         */
        fun onBinLoaded(status: Int, msg: String?, sum: BigDecimal, dynamicQty: BigDecimal)

        /**
         * 后台最新数据
         */
        fun onShouldBinLoaded(bean: SkuBinInfoWhIdBean?)

        /**
         * 判断是否需要跳转
         */
        fun needJumpSkuList(skuInfo: SkuInfo?): Boolean

    }
}
