/*
 * Drives a single-order picking screen: it resolves a scanned wave or carrier code into wave data,
 * matches scanned codes against that wave locally, submits each pick to the server and reports
 * results to the view through CheckoutSingleBaseView callbacks, where status 0 means success and
 * -1 failure. doWaveIdEnter fills mWaveBean and mWaveId, which findSkuIdLocal, doSkuANEnter,
 * checkout and the finish calls then read. checkout stores the returned orders in mOrderList and
 * mTempOrderList, and buildCheckSkuInfo and buildGiftText read the first of those orders. Per-pick
 * state (customer id, found-SKU flag, package material) is cleared by resetOnceCheck or a
 * successful checkout, and wave state by reset.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.presenter

import android.app.Activity
import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutMultiRespBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutSingleSubmitBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutSingleSubmitOrderBean
import com.tortarel.JustErp.app.wms.erp.checkout.model.CheckoutSingleWaveRespBean
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.AppConfig
import com.tortarel.JustErp.lib.logic.config.ContansConfig
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.ResultItemBean
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.model.WaveType
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import com.tortarel.JustErp.lib.utils.CommonUtil

/**
 * 拣货基页（单单拣货）  presenter
 */
open class CheckoutSingleBasePresenter<T:CheckoutSingleBasePresenter.CheckoutSingleBaseView>(mView:T): MVPBasePresenter<T>(mView as IView) {
    /**
     * 物流数据
     */
    private val mLogisticsList: MutableList<ResultItemBean> = ContansConfig.getLogisticsCompany()

    /**
     * 当前物流
     */
    private var mLcBean: ResultItemBean

    /**
     * 当前批次号
     */
    private var mWaveId: String? = null
    /**
     * Wave data from the last successful LoadWaveInfo call. It is set only in doLoadWaveId and
     * cleared by reset and at the start of every doWaveIdEnter, so a failed wave lookup leaves it
     * null.
     */
    var mWaveBean: CheckoutSingleWaveRespBean? = null

    init {
        // Defaults to the first logistics entry, so the list from ContansConfig must hold at least
        // one item when the presenter is built; indexing an empty list throws.
        mLcBean = mLogisticsList[0]
    }

    /**
     * 重置数据
     */
    open fun reset() {
        // Clears only the wave state and the temporary order list; mOrderList, the customer id and
        // the package material are left for resetOnceCheck.
        mWaveBean = null
        mWaveId = null
        mTempOrderList = null
    }

    fun getLogisticsData(): MutableList<ResultItemBean> = mLogisticsList

    /**
     * 更新物流信息
     */
    fun updateLogistics(index: Int = -1, lcId: String? = null) {
        // Selection order: a valid index wins; otherwise the first entry whose id equals lcId
        // ignoring case. For example, index 2 on a list of 5 picks the third entry, and index -1
        // with lcId "x" picks the entry with id "X".
        if (index >= 0 && mLogisticsList.size > index) {
            mLcBean = mLogisticsList[index]
        } else {
            if (StringUtil.isNotEmpty(lcId)) {
                for (bean: ResultItemBean in mLogisticsList) {
                    if (StringUtil.equalsIgnoreCase(lcId, bean.id)) {
                        mLcBean = bean
                        break
                    }
                }
            }
        }
        // Called even when neither the index nor lcId matched, in which case the view is told the
        // previously selected logistics name again.
        mView.onLcLoaded(mLcBean.text, false)
    }

    /**
     * 当前订单列表
     */
    var mOrderList: List<CheckoutSingleSubmitOrderBean>? = null

    /**
     * 暂存订单信息列表
     */
    var mTempOrderList: List<CheckoutSingleSubmitOrderBean>? = null

    /**
     * 当前客户ID
     */
    private var mCoId: String? = null

    /**
     * 是否随机商品
     */
    private var isFundedSku = false

    /**
     * 包材
     */
    private var mPackageMaterial: String? = null

    val tempOrderList: List<CheckoutSingleSubmitOrderBean>? get() = mTempOrderList

    /**
     * True only when a wave is loaded and its wave_type equals the ANPick value; checkout uses
     * this to choose the WaveType it sends.
     */
    val isANWave: Boolean get() = if (null != mWaveBean) {
        mWaveBean!!.wave_type == WaveType.ANPick.value
    } else {
        false
    }

    /**
     * 设置客户ID，同时标记为随机商品
     */
    fun setCoId(coId: String?) {
        // The flag is sent with the next checkout and cleared after a successful one, so a
        // customer id set here applies to one successful submit only.
        mCoId = coId
        isFundedSku = true
    }

    /**
     * 校验批次号
     */
    fun doWaveIdEnter(text: String) {
        // Clearing both fields first means that while a server lookup is pending, or after it
        // fails, no wave is considered loaded.
        mWaveBean = null
        mWaveId = null
        // "0" and "-1" are accepted locally without a request, and the view gets success with no
        // wave bean; checkout later sends this text as the WaveId.
        if ("0" == text || "-1" == text) {
            //副单号扫描，副单号为0
            mWaveId = text
            mView.onWaveIdLoaded(0, null, null)
        } else if (text.startsWith("c---", true)) {
            //载具码
            doLoadCarryCode(text.substring(4))
        } else {
            // Any other text, including text that starts with "c---" after those four characters
            // are stripped, ends in LoadWaveInfo; the carrier path first asks the server for the
            // wave id.
            doLoadWaveId(text)
        }
    }

    /**
     * 加载载具码对应批次号数据
     */
    private fun doLoadCarryCode(carryCode: String) {
        val parm: MutableList<Any> = ArrayList()
        parm.add(carryCode)
        JustRequestUtil.post(
            mView.activity as Context,
            "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
            "LoadWaveByCarryCode",
            parm,
            object :
                RequestCallBack<CheckoutSingleWaveRespBean>() {
                override fun onSuccess(bean: CheckoutSingleWaveRespBean, msg: String) {
                    // Chains into the normal wave lookup with the id the server returned, so the
                    // view is notified only once, by doLoadWaveId.
                    doLoadWaveId(bean.wave_id)
                }

                override fun onFailure(code: Int, msg: String) {
                    mView.onWaveIdLoaded(-1, msg, null)
                }
            })
    }

    /**
     * 加载批次号对应数据
     */
    private fun doLoadWaveId(waveId: String) {
        val parm: MutableList<Any> = ArrayList()
        parm.add(waveId)
        JustRequestUtil.post(
            mView.activity as Context,
            "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
            "LoadWaveInfo",
            parm,
            object :
                RequestCallBack<CheckoutSingleWaveRespBean>() {
                override fun onSuccess(bean: CheckoutSingleWaveRespBean, msg: String) {
                    // Drops entries with Qty at or below zero from CoidSkuInfoDic in place. For
                    // example, entries with Qty 3, 0 and -1 leave only the first.
                    if (CommonUtil.isNotEmptyList(bean.CoidSkuInfoDic)) {
                        val iterator = bean.CoidSkuInfoDic.iterator()
                        while (iterator.hasNext()) {
                            val obj = iterator.next()
                            val json: JSONObject = if (obj is JSONObject) {
                                obj
                            } else {
                                // Items that are not already JSONObject are converted only so that
                                // Qty can be read; removal still acts on the original array.
                                JSON.toJSON(obj) as JSONObject
                            }
                            if (StringUtil.getIntValue(json, "Qty") <= 0) {
                                iterator.remove()
                            }
                        }
                    }
                    // State is stored before the view callback so that the callback can already
                    // read mWaveBean, isANWave and coidSkuInfoDic.
                    mWaveId = bean.wave_id
                    mWaveBean = bean
                    mView.onWaveIdLoaded(0, null, bean)
                }

                override fun onFailure(code: Int, msg: String) {
                    mView.onWaveIdLoaded(-1, msg, null)
                }
            })
    }

    /**
     * 校验商品
     */
    protected fun findSkuIdLocal(text: String?, isSureSkuId : Boolean = false): SkuInfo? {
        // Resolves scanned text against the loaded wave without a network call. SkuId is tried
        // first; unless isSureSkuId is set, SkuCode, other SKU ids and pack keys follow, each only
        // if the earlier steps found nothing.
        if (text == null) return null

        var mSkuInfo: SkuInfo? = null
        val skuInfos = ArrayList<SkuInfo>()

        // The local copy shadows the property so that the rest of the method reads one fixed wave
        // reference even if mWaveBean changes.
        val mWaveBean = mWaveBean ?: return mSkuInfo

        if (CommonUtil.isNotEmptyList(mWaveBean.SkuPickedMaps)) {
            for (sku: CheckoutSingleWaveRespBean.Sku in mWaveBean.SkuPickedMaps) {
                // Only the first SkuId match is taken, while the SkuCode pass below collects every
                // SKU sharing that code.
                if (StringUtil.equalsIgnoreCase(sku.SkuId, text)) {
                    skuInfos.add(buildSkuInfo(sku))
                    break
                }
            }

            if (!isSureSkuId) {
                if (skuInfos.isEmpty()) {
                    for (sku: CheckoutSingleWaveRespBean.Sku in mWaveBean.SkuPickedMaps) {
                        if (StringUtil.equalsIgnoreCase(sku.SkuCode, text)) {
                            skuInfos.add(buildSkuInfo(sku))
                        }
                    }
                }
                if (skuInfos.isEmpty()) {
                    loop@for (sku: CheckoutSingleWaveRespBean.Sku in mWaveBean.SkuPickedMaps) {
                        for (otSkuId: String? in sku.OtherSkuIds) {
                            if (StringUtil.equalsIgnoreCase(otSkuId, text)) {
                                skuInfos.add(buildSkuInfo(sku))
                                break@loop
                            }
                        }
                    }
                }

                if (skuInfos.isEmpty()) {
                    // Matches the text against pack dictionary keys, then returns the first
                    // sub-pack whose SkuId also appears in SkuPickedMaps, carrying that pack's
                    // quantity and unit.
                    if (mWaveBean.SkuPacksDic != null) {
                        for (skuId: String in mWaveBean.SkuPacksDic.keys) {
                            if (StringUtil.equalsIgnoreCase(skuId, text)) {
                                val subPacks: MutableList<CheckoutMultiRespBean.SubPack>? = mWaveBean.SkuPacksDic[skuId]
                                if (CommonUtil.isNotEmptyList(subPacks)) {
                                    loop2@for (subPack: CheckoutMultiRespBean.SubPack in subPacks!!) {
                                        for (sku: CheckoutSingleWaveRespBean.Sku in mWaveBean.SkuPickedMaps) {
                                            if (StringUtil.equalsIgnoreCase(subPack.SkuId, sku.SkuId)) {
                                                skuInfos.add(buildSkuInfo(sku, subPack))
                                                break@loop2
                                            }
                                        }
                                    }
                                }
                                // Stops after the first key that matches, whether or not one of
                                // its sub-packs was found among the picked SKUs.
                                break
                            }
                        }
                    }
                }
            }
        }

        // Several SKUs share the scanned code, so the first becomes the result and every match,
        // including that first one, is added as a JSON row to its skuCodeItems. For example, two
        // SKUs with code "ABC" give one SkuInfo with two rows.
        if (skuInfos.size > 1) {
            //同规格处理
            for (skuInfo1: SkuInfo in skuInfos) {
                if (mSkuInfo == null) {
                    mSkuInfo = skuInfo1
                }
                val json = JSONObject()
                json["sku_id"] = skuInfo1.SkuId
                json["name"] = skuInfo1.name
                json["i_id"] = skuInfo1.iId
                json["properties_value"] = skuInfo1.PropertiesValue
                json["pic"] = skuInfo1.pic
                json["sku_code"] = skuInfo1.SkuCode
                mSkuInfo.skuCodeItems.add(json)
            }
        } else if (skuInfos.size == 1) {
            mSkuInfo = skuInfos[0]
        }
        return mSkuInfo
    }

    /**
     * 固定项商品校验
     */
    fun doSkuANEnter(text:String){
        // Checks scans against the wave's fixed-item list and quietly does nothing when no wave is
        // loaded or the list is empty.
        val mWaveBean = mWaveBean ?: return

        if (CommonUtil.isEmptyList(mWaveBean.`as`))  return

        // Once every fixed item has been scanned, later scans are handed back to the view as
        // nSkuId with no message.
        if (mWaveBean.isLocalANScan) {//已完成固定数量的校验
            mView.onANSkuLoaded(text,null,null)
            return
        }

        var hasItemInfo = false //是否订单有匹配到该商品
        var isScanAll = true //本地扫描到的数量是不是 和固定项要求的一致，是：匹配成功，否：匹配失败
        var scanText  = ""
        //匹配固定项中商品信息
        for (item in mWaveBean.`as`) {
            //1.判断是否是固定项商品
            if (StringUtil.equalsIgnoreCase(item.sku_id, text) //规格编码
                || StringUtil.equalsIgnoreCase(item.sku_code, text) //商家编码
                || item.other_sku_ids != null && item.other_sku_ids.contains(
                    text
                )
            ) { //多商家编码
                // A matching item already marked as scanned stops the check at once with an error,
                // leaving the other items unchanged.
                if (item.isScan) {
                    mView.onANSkuLoaded(null, "该商品已扫描", "请扫描固定项商品")
                    return
                } else {
                    item.isScan = true
                    scanText = String.format("固定商品 %s 数量 %d 个.\n", item.sku_id, item.as_qty)
                    hasItemInfo = true
                }
            }
            //2. 判断传回的固定项数量 是否和本地刻画的一样
            else {
                // Only items other than the one being scanned decide isScanAll: it stays true only
                // if every such item is already scanned. For example, with items A (scanned) and B
                // (not), scanning B makes isScanAll true.
                if (isScanAll && item.isScan) {
                    isScanAll = true
                } else {
                    isScanAll = false
                }
            }
        }

        if (isScanAll) {
            scanText += "请扫描搭配商品"
        } else {
            scanText += "请扫描固定项商品"
        }

        // Storing the result makes the next call take the early return above once every fixed item
        // is done.
        mWaveBean.isLocalANScan = isScanAll

        if (!hasItemInfo) mView.onANSkuLoaded(null, "订单不需要该商品", scanText)
        else mView.onANSkuLoaded(null, null, scanText)

    }

    /**
     * 拣货校验商品
     */
    fun loadSkuSnBins(skuInfo: SkuInfo) {
        val barcode: MutableList<String> = ArrayList()
        // The raw scanned text is what the server looks up; the response is read as a JSON object
        // keyed by that same text.
        barcode.add(skuInfo.srcScanTxt)

        CommonRequest.loadSkuSnBins(
            mView.activity as Context,
            barcode,
            object : CommonRequest.OnCommonLoadListener {
                override fun onCommonLoaded(ajaxInfo: AjaxInfo) {
                    if (!ajaxInfo.IsSuccess) {
                        mView.onSkuLoaded(-1, ajaxInfo.ErrorMsg, null)
                    } else {
                        val jsonBins = JSONObject.parseObject(ajaxInfo.SrcReturnValue)
                        // An empty or null response means the code is not tied to any bin, so the
                        // SKU is accepted.
                        if (jsonBins == null || jsonBins.isEmpty()) {
                            mView.onSkuLoaded(0, null, skuInfo)
                        } else {
                            val bin = StringUtil.getString(jsonBins, skuInfo.srcScanTxt)
                            // A non-empty bin for the scanned text rejects the pick and passes a
                            // message naming that bin to the view.
                            if (StringUtil.isNotEmpty(bin)) {
                                val msg =
                                    "唯一码/序列号 " + skuInfo.srcScanTxt + " 属于仓位" + bin + "，不允许操作"
                                mView.onSkuLoaded(-1, msg, null)
                            } else {
                                mView.onSkuLoaded(0, null, skuInfo)
                            }
                        }
                    }
                }
            })
    }

    /**
     * 构建SkuIno
     */
    private fun buildSkuInfo(
        sku: CheckoutSingleWaveRespBean.Sku,
        subPack: CheckoutMultiRespBean.SubPack? = null
    ): SkuInfo {
        val skuInfo = SkuInfo()
        skuInfo.apply {
            SkuId = sku.SkuId
            SkuCode = sku.SkuCode
            OtherSkus = sku.OtherSkuIds
            // Marks the info as built from local wave data; only SKU id, code and other ids are
            // copied here, plus pack quantity and unit when a sub-pack is given.
            localTempData = true
            if (subPack != null) {
                SubPackQty = subPack.SubPackQty
                subPackUnit = subPack.SubPackUnit
            }
        }

        return skuInfo
    }

    /**
     * 记录包材
     */
    fun doPackageEnter(text: String) {
        // Kept until resetOnceCheck and sent with each checkout only when not empty.
        mPackageMaterial = text
    }

    /**
     * 自动校验商品编码
     */
    protected fun getSkuInfoAuto(
        text: String?,
        skuLoadListener: CommonRequest.OnSkuLoadListener
    ) {
        // Server-side SKU lookup in Checkout scan mode, using the owner company id and name from
        // AppConfig; the listener receives the result.
        CommonRequest.getSkuInfoJson(
            mView.activity as Activity, Scan.Checkout, text,
            AppConfig.getMapVal("owner_co_id"),
            AppConfig.getMapVal("owner_co_name"), true, skuLoadListener
        )
    }

    /**
     * 拣货操作
     */
    fun checkout(
        skuId: String?,
        onceSkuIdBySub: String?,
        qty: Int,
        skuSns: String?,
        supplierCode: String?
    ) {
        val bean = CheckoutSingleSubmitBean()

        val checkoutSkuId = skuId
        // A SKU id starting with "O---" in any letter case is submitted with an empty logistics
        // id; all other ids use the selected logistics entry.
        val sp = if (checkoutSkuId != null && checkoutSkuId.uppercase().startsWith("O---")) {
            ""//托运单，物流id为空
        } else {
            mLcBean.id
        }
        bean.LcId = sp
        bean.A = mWaveBean?.SkusTxt ?: ""
        bean.WaveType = if (isANWave) WaveType.ANPick.value else WaveType.Single.value
        // With no wave id, "-1" is sent when both SingleWaveBindOrder and SkuSnActivated are on,
        // otherwise "0".
        bean.WaveId = if (StringUtil.isEmpty(mWaveId)) {
            if (WmsConfig.getInstance().config.SingleWaveBindOrder
                && WmsConfig.getInstance().config.SkuSnActivated
            ) "-1" else "0" //拣货开启了sn码时  传-1
        } else {
            mWaveId
        }
        bean.SkuId = skuId ?: ""
        bean.SkuSns = skuSns ?: ""
        bean.Qty = qty
        bean.OnceSkuIdBySub = onceSkuIdBySub ?: ""
        bean.SupplierCode = supplierCode ?: ""

        if (StringUtil.isNotEmpty(mPackageMaterial)) {
            bean.PackageMaterial = mPackageMaterial
        }

        bean.TPWSelectedCoid = mCoId ?: ""
        // 只默认传递一次
        bean.IsFindedSku = isFundedSku
        bean.IsPaperPick = mWaveBean?.is_paper_pick ?: false

        val parm: MutableList<Any> = ArrayList()
        parm.add(JSON.toJSONString(bean))

        JustRequestUtil.post(
            mView.activity as Context,
            "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
            "Checkout1",
            parm,
            object :
                RequestCallBack<ArrayList<CheckoutSingleSubmitOrderBean?>?>() {

                override fun onSuccess(orders: ArrayList<CheckoutSingleSubmitOrderBean?>?, msg: String) {
                    // Cleared only on success, so after a failed submit the customer id and found
                    // flag are sent again with the next checkout.
                    isFundedSku = false
                    mCoId = null

                    // An empty order list is reported through this callback's own onFailure, so
                    // the view receives status -1 and a message that includes the SKU id when one
                    // was given.
                    if (CommonUtil.isEmptyList(orders)) {
                        onFailure(-1,
                            if (skuId != null) (("商品编码:" + skuId + ",")) + "没有找到符合条件的订单" else "没有找到符合条件的订单"
                        )
                        return
                    }
                    // Sets checked_qty to the submitted qty on each non-gift line whose sku_id
                    // matches ignoring case, in every returned order.
                    for (order: CheckoutSingleSubmitOrderBean? in orders!!) {
                        for (sku: CheckoutSingleSubmitOrderBean.Sku in order!!.items) {
                            if (StringUtil.equalsIgnoreCase(skuId, sku.sku_id) && !sku.is_gift) {
                                sku.checked_qty = qty
                            }
                        }
                    }
                    // The temporary list refers to the same list object, so resetOnceCheck(true)
                    // clears mOrderList but mTempOrderList keeps the orders until reset.
                    mOrderList = orders as List<CheckoutSingleSubmitOrderBean>?
                    mTempOrderList = mOrderList
                    mView.onCheckoutLoaded(0, null, mOrderList, skuId)
                }

                override fun onFailure(code: Int, msg: String) {
                    mView.onCheckoutLoaded(-1, msg, null, null)
                }
            })
    }

    /**
     * 完结校验
     */
    fun doCheckFinishWave(
        isCheck: Boolean,
        waveId: String? = mWaveBean?.wave_id
    ) {
        // Without a wave id the view gets both an error message and a -1 result, and no request is
        // made.
        if (waveId == null) {
            mView.showError("请输入批次号", 1)
            mView.onCheckFinishLoaded(-1, null, null, isCheck, waveId)
            return
        }

        val parm: MutableList<Any> = java.util.ArrayList()
        parm.add(waveId)

        JustRequestUtil.post(
            mView.activity as Context,
            "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
            "CheckFinishWave",
            parm,
            object :
                RequestCallBack<String?>() {
                override fun onSuccess(t: String?, msg: String) {
                    // isCheck and waveId are passed back unchanged so the view can tell which
                    // check this result answers.
                    mView.onCheckFinishLoaded(0, null, t, isCheck, waveId)
                }

                override fun onFailure(code: Int, msg: String) {
                    mView.onCheckFinishLoaded(-1, msg, null, isCheck, waveId)
                }
            })
    }

    /**
     * 完结操作
     */
    fun doFinishWave(
        waveId: String? = mWaveBean?.wave_id,
        waveType:Int
    ) {
        // Unlike doCheckFinishWave, a missing wave id returns without any view callback.
        if (waveId == null) return

        val parm: MutableList<Any> = java.util.ArrayList()
        val json = JSONObject()
        json["WaveId"] = waveId
        // waveType is sent as PDAPageFrom next to WaveId in one JSON string argument.
        json["PDAPageFrom"] = waveType
        parm.add(json.toJSONString())

        JustRequestUtil.post(
            mView.activity as Context,
            "/app/wms/outcheck/CheckoutWave.aspx#isAllowReturnValue=true",
            "FinishWaves",
            parm,
            object :
                RequestCallBack<Any?>() {
                override fun onSuccess(result: Any?, msg: String) {
                    mView.onFinishLoaded(0, null)
                }

                override fun onFailure(code: Int, msg: String) {
                    mView.onFinishLoaded(-1, msg)
                }
            })
    }

    /**
     * Clears the per-pick state between scans; wave data and mTempOrderList stay, and mOrderList
     * is dropped only when isClearOrder is true.
     */
    open fun resetOnceCheck(isClearOrder: Boolean) {
        mCoId = null
        mPackageMaterial = null
        isFundedSku = false
        if (isClearOrder) {
            mOrderList = null
        }
    }

    /**
     * 根据当前订单构建待校验商品信息
     */
    fun buildCheckSkuInfo(skuId:String?):SkuInfo? {
        if (CommonUtil.isNotEmptyList(mOrderList)) {
            // Only the first order is inspected; if no line matches skuId, its first line is used,
            // which requires that order to have at least one item.
            val order = mOrderList!![0]

            var sku = order.items[0]
            for (item: CheckoutSingleSubmitOrderBean.Sku in order.items) {
                if (StringUtil.equalsIgnoreCase(skuId, item.sku_id)) {
                    sku = item
                    break
                }
            }
            val result = SkuInfo()

            result.apply {
                SkuId = sku.sku_id
                Name = sku.name
                IId  = sku.i_id
                SkuCode = sku.sku_code
                PropertiesValue = sku.properties_value
                Labels =  sku.labels

                pic = sku.pic
            }
            return result
        }
        return null
    }

    /**
     * 拼接赠品信息
     */
    fun buildGiftText(): String {
        // Lists only the gift lines of the first current order.
        val sbGift = StringBuilder()
        if (CommonUtil.isNotEmptyList(mOrderList)) {
            val order = mOrderList!![0]

            for (sku in order.items) {
                if (sku.is_gift) {
                    // A separator stands only between gifts, e.g. "A | red * 2 , B | white * 1".
                    if (sbGift.isNotEmpty()) sbGift.append(" , ")
                    sbGift.append(sku.sku_id)
                    sbGift.append(" | ")
                    sbGift.append(sku.properties_value)
                    sbGift.append(" * ")
                    sbGift.append(sku.qty.toString())
                }
            }
        }
        // With no orders or no gift lines, a placeholder text is returned instead of an empty
        // string.
        if (StringUtil.isEmpty(sbGift)) {
            sbGift.append("（无）")
        }
        return sbGift.toString()
    }

    val coidSkuInfoDic: JSONArray? get() = mWaveBean?.CoidSkuInfoDic

    /**
     * Callbacks use status 0 for success and -1 for failure. activity is cast to a non-null
     * Context or Activity before each request, so it must be set whenever a request starts.
     */
    interface CheckoutSingleBaseView : IView {
        fun onCheckoutLoaded(
            status: Int,
            msg: String?,
            orderList: List<CheckoutSingleSubmitOrderBean>?,
            skuId: String?
        )
        /**
         * nSkuId is non-null only after the fixed-item check is complete; otherwise msg and
         * scanText carry the prompt.
         */
        fun onANSkuLoaded(nSkuId: String?, msg: String?, scanText: String?)

        fun onWaveIdLoaded(
            status: Int,
            msg: String?,
            waveBean: CheckoutSingleWaveRespBean?
        )

        fun onFinishLoaded(status: Int, msg: String?)
        val activity: ErpBaseActivity?
        fun onSkuLoaded(status: Int, msg: String?, skuInfo: SkuInfo?)
        fun onLcLoaded(lcName: String?, isSkuEditFrom: Boolean)

        /**
         * 校验即将拣货的商品是否需要跳转至商品列表
         * true：需要跳转，逻辑默认跳转
         * false：不需要跳转，执行后续校验流程
         */
        fun needJumpSkuList(skuInfo: SkuInfo?):Boolean

        /**
         * data is the raw string the server returned for CheckFinishWave, and isCheck and waveId
         * echo the call's arguments.
         */
        fun onCheckFinishLoaded(
            status: Int,
            msg: String?,
            data: String?,
            isCheck: Boolean,
            waveId: String?
        )
    }
}
