/*
 * Runs an on-shelf screen: keeps the staging-area stock in memory, resolves a scanned input to a
 * SKU, and submits shelve requests to the server. Staging stock loads page by page, and the
 * mStagingGen counter drops replies from loads that are out of date. An input is matched locally
 * when offline mode applies; otherwise the server is asked. Online submits go straight out, while
 * offline ones wait in a FIFO queue that is also saved through OfflineOnShelvesUtil. The isLoading
 * flag allows one submission in flight at a time, and results reach the view through
 * OfflineOnShelvesView.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.presenter

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.erp.onshelves.model.OfflineBinListBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.SkuBinInfoWhIdBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.GetPackQtyReqBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.OnShelvesReqBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.request.OnShelvesStagingReqBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.GetPackQtyRespBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.OnShelvesRespBean
import com.tortarel.JustErp.app.wms.erp.onshelves.model.response.StagingSkuInfoBean
import com.tortarel.JustErp.app.wms.erp.onshelves.ui.ErpOnShelvesCommonActivity
import com.tortarel.JustErp.app.wms.erp.onshelves.util.OfflineOnShelvesUtil
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.common_http.listener.DataListListener
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseListResponse
import com.tortarel.common_http.model.base.BaseResponse

import java.util.ArrayList
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean

import net.jaltador.small.Small

import org.greenrobot.eventbus.EventBus

/**
 * isOffline is fixed at construction and decides whether the init block loads staging stock and
 * whether local matching can run.
 */
class ErpOnShelvesPresenter(mView: ErpOnShelvesCommonActivity, mToBinType: String, mToBinWhIds: List<Int>, val isOffline: Boolean) :
    MVPBasePresenter<ErpOnShelvesPresenter.OfflineOnShelvesView>(mView) {
    /**
     * Sent with every staging request, so a change must go through updateToBinType to reload the
     * cache.
     */
    var mToBinType: String
    /**
     * Sent with staging requests, and also sets the warehouse groups and their order in
     * buildBinListBean.
     */
    var mToBinWhIds: List<Int>
    /**
     * Staging stock searched by doSkuEnter and adjusted by updateLocal; a page-1 load clears it
     * and a finished refresh replaces it whole.
     */
    private val mSkuList: MutableList<StagingSkuInfoBean>
    /**
     * Gathers the pages of a background refresh so mSkuList stays usable until the last page
     * arrives and the swap happens.
     */
    private val mTempSkuList: MutableList<StagingSkuInfoBean>
    /**
     * Pending offline submissions; the head stays here (peek) while it is being sent and is
     * removed only in doNext.
     */
    private val mTaskQueue: Queue<OnShelvesReqBean>
    /**
     * Shared by the online and offline paths; true while a submission is in flight.
     */
    private val isLoading = AtomicBoolean(false)
    private val mRequestList: MutableList<String?>?
    private var mLoadCount = 0
    /**
     * Successful offline submits since the last refresh trigger.
     */
    private var mSubmitCount = 0
    /**
     * Time of the last full load or refresh trigger, read by checkUpdateStagingSkuInfo.
     */
    private var mUpdateTime: Long = 0
    /**
     * Each staging request captures this value; a callback whose captured value differs is
     * ignored.
     */
    private var mStagingGen = 0
    /**
     * When true, isSupportOffline is false and every scan goes to the server.
     */
    private var isAcrossStorehouse = false
    fun setAcrossStorehouse(acrossStorehouse: Boolean) {
        isAcrossStorehouse = acrossStorehouse
    }

    /**
     * 是否支持离线
     */
    private fun isSupportOffline(): Boolean {
        // Example: isOffline true with isAcrossStorehouse true gives false, so doSkuEnter skips
        // local matching.
        return isOffline && !isAcrossStorehouse
    }

    /**
     * 加载暂存区中的库存
     */
    fun loadStagingSkuInfo(currentPage: Int) {
        // Captured so replies from a load started before a bin type change are dropped.
        val gen = mStagingGen
        val reqBean = OnShelvesStagingReqBean(mToBinType, mToBinWhIds)
        // Pages of 999 rows; further pages are fetched recursively below.
        val pageBean = BaseReqBean.PageBean(currentPage, 999)
        JustRequestUtil.postWebapiList(
            Small.getContext(),
            WEBAPI_GETSTAGINGSTOCKINFO,
            "/webapi/WmsApi/SkuBinQuery/FindSkuBinInfosByDefaultPack",
            reqBean,
            pageBean,
            object : DataListListener<StagingSkuInfoBean>() {
                override fun onSuccess(eventId: Int, response: BaseListResponse<StagingSkuInfoBean>) {
                    if (isViewDisable || gen != mStagingGen) {
                        return
                    }
                    if (response.code == 0 && response.data != null) {
                        // The first page clears the list so a reload replaces the data instead of
                        // appending to it.
                        if (currentPage == 1) {
                            mSkuList.clear()
                        }
                        response.data?.let { mSkuList.addAll(it) }
                        // 有更多数据则继续请求
                        if (response.page != null && currentPage < response.page!!.pages) {
                            // Example: pages = 3 gives calls for pages 2 and 3; only the last one
                            // reports onStagingLoaded(0) and stamps mUpdateTime.
                            loadStagingSkuInfo(currentPage + 1)
                        } else {
                            mView.onStagingLoaded(0)
                            mUpdateTime = System.currentTimeMillis()
                        }
                    } else {
                        // A bad code or null data reports -1; rows from earlier pages stay in
                        // mSkuList.
                        mView.onStagingLoaded(-1)
                    }
                }

                override fun onFailure(eventId: Int, response: BaseListResponse<StagingSkuInfoBean>) {
                    if (isViewDisable || gen != mStagingGen) {
                        return
                    }
                    mView.onStagingLoaded(-1)
                }
            })
    }

    /**
     * 更新暂存区中的库存
     */
    fun updateStagingSkuInfo(currentPage: Int) {
        // Checks only isOffline, not isAcrossStorehouse.
        if (!isOffline) {
            return
        }
        val gen = mStagingGen
        val reqBean = OnShelvesStagingReqBean(mToBinType, mToBinWhIds)
        val pageBean = BaseReqBean.PageBean(currentPage, 999)
        JustRequestUtil.postWebapiList(
            Small.getContext(),
            WEBAPI_GETSTAGINGSTOCKINFO,
            "/webapi/WmsApi/SkuBinQuery/FindSkuBinInfosByDefaultPack",
            reqBean,
            pageBean,
            object : DataListListener<StagingSkuInfoBean>() {
                override fun onSuccess(eventId: Int, response: BaseListResponse<StagingSkuInfoBean>) {
                    if (isViewDisable || gen != mStagingGen) {
                        return
                    }
                    if (response.code == 0 && response.data != null) {
                        if (currentPage == 1) {
                            mTempSkuList.clear()
                        }
                        response.data?.let { mTempSkuList.addAll(it) }
                        // 有更多数据则继续请求
                        if (response.page != null && currentPage < response.page!!.pages) {
                            updateStagingSkuInfo(currentPage + 1)
                        } else {
                            // Swaps the refreshed data in only after every page has arrived.
                            mSkuList.clear()
                            mSkuList.addAll(mTempSkuList)
                            mTempSkuList.clear()
                        }
                    }
                }

                // Failures are ignored; any partial mTempSkuList is cleared by the next page-1
                // refresh.
                override fun onFailure(eventId: Int, response: BaseListResponse<StagingSkuInfoBean>) {
                }
            })
    }

    private fun checkUpdateStagingSkuInfo() {
        // Triggers after more than 30 minutes or more than 100 submits, so the 101st success
        // refreshes; the timer resets when the refresh is triggered, not when it completes.
        if (System.currentTimeMillis() - mUpdateTime > 30 * 60 * 1000 || mSubmitCount > 100) {
            updateStagingSkuInfo(1)
            mSubmitCount = 0
            mUpdateTime = System.currentTimeMillis()
        }
    }

    /**
     * 当目标仓库中的货位类型变更时，需要更新数据
     */
    fun updateToBinType(toBinType: String) {
        if (!StringUtil.equals(toBinType, mToBinType)) {
            mToBinType = toBinType
            // Bumping the generation makes callbacks from loads of the old type return early.
            mStagingGen++
            mSkuList.clear()
            // Reloads unconditionally, even when isOffline is false.
            loadStagingSkuInfo(1)
        }
    }

    /**
     * 根据输入信息处理商品
     */
    fun doSkuEnter(input: String, inputSkuId: String, calSkuId: String, isForceSkuId: Boolean) {
        // Local lookup order is SKU id, then SKU code, then other codes, then sub-pack id;
        // isForceSkuId keeps only the first. All matches compare inputSkuId case-insensitively. A
        // hit reports onSkuLoaded(true, …), and a miss falls through to the server lookup.
        var skuInfo: SkuInfo? = null
        var orderList: OfflineBinListBean? = null
        // 离线上架
        if (isSupportOffline()) {
            // A single-pass block; the breaks only leave it early.
            do {
                // 根据商品SKUID查找对应的库存，只有暂存区中有SKUID相同的商品，那么扫描任何条码后都可以上架SKUID对应的商品
                for (sku in mSkuList) {
                    if (StringUtil.equalsIgnoreCase(inputSkuId, sku.skuId)) {
                        skuInfo = buildSkuInfo(sku)
                        orderList = buildBinListBean(sku)
                        break
                    }
                }
                if (skuInfo != null) {
                    break
                }
            } while (false)
            // 未强制SKUID时，继续匹配其他编码
            if (!isForceSkuId) {
                // 匹配商品编码
                if (skuInfo == null) {
                    for (sku in mSkuList) {
                        if (StringUtil.equalsIgnoreCase(inputSkuId, sku.skuCode)) {
                            // The first matching row builds the SkuInfo; with OneToMoreSkuPick on,
                            // that row and every later match are added to skuCodeItems.
                            if (skuInfo == null) {
                                skuInfo = buildSkuInfo(sku)
                                orderList = buildBinListBean(sku)
                                skuInfo.skuCodeItems = JSONArray()
                            }

                            // 开启一码多品时继续收集匹配的商品
                            if (!WmsConfig.getInstance().getConfig().OneToMoreSkuPick) {
                                break
                            }
                            val skuItem = JSONObject()
                            skuItem["sku_id"] = sku.skuId
                            skuItem["name"] = sku.name
                            skuItem["i_id"] = sku.iId
                            skuItem["properties_value"] = sku.propertiesValue
                            skuItem["pic"] = sku.pic
                            skuItem["sku_code"] = sku.skuCode
                            skuInfo.skuCodeItems.add(skuItem)
                        }
                    }
                }
                // 匹配其他商家编码
                if (skuInfo == null) {
                    for (sku in mSkuList) {
                        if (CommonUtil.isEmptyList(sku.otherCode)) {
                            continue
                        }
                        var isFound = false
                        for (code in sku.otherCode) {
                            if (StringUtil.equalsIgnoreCase(inputSkuId, code)) {
                                isFound = true
                                break
                            }
                        }
                        if (isFound) {
                            skuInfo = buildSkuInfo(sku)
                            orderList = buildBinListBean(sku)
                            break
                        }
                    }
                }
                // 匹配商品包装条码
                if (skuInfo == null && WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
                    for (sku in mSkuList) {
                        if (CommonUtil.isEmptyList(sku.skuPacks)) {
                            continue
                        }
                        var isFound = false
                        for (subPack in sku.skuPacks) {
                            if (StringUtil.equalsIgnoreCase(inputSkuId, subPack.subPackId)) {
                                isFound = true
                                skuInfo = buildSkuInfo(sku)
                                skuInfo.subPackUnit = subPack.subPackUnit
                                skuInfo.SubPackQty = subPack.subPackQty
                                break
                            }
                        }
                        if (isFound) {
                            orderList = buildBinListBean(sku)
                            break
                        }
                    }
                }
            }
        }
        if (skuInfo != null) {
            mView.onSkuLoaded(true, skuInfo, orderList, null)
        } else {
            CommonRequest.getSkuInfo(
                mView.getActivity(),
                Scan.Shelve,
                input,
                inputSkuId,
                calSkuId,
                object : CommonRequest.OnSkuLoadListener {
                    override fun onSkuLoaded(ajaxInfo: AjaxInfo?) {
                        if (isViewDisable) {
                            return
                        }
                        // errMsg is set only when the call failed or returned no object; a
                        // non-SkuInfo object leaves both values null.
                        var skuInfo: SkuInfo? = null
                        var errMsg: String? = null
                        if (ajaxInfo != null) {
                            if (ajaxInfo.IsSuccess && ajaxInfo.Obj != null) {
                                if (ajaxInfo.Obj is SkuInfo) {
                                    skuInfo = ajaxInfo.Obj as SkuInfo
                                }
                            } else {
                                errMsg = ajaxInfo.ErrorMsg
                            }
                        }
                        mView.onSkuLoaded(false, skuInfo, null, errMsg)
                    }
                })
        }
    }

    /**
     * Copies identity and display fields only; stock quantities travel separately through
     * OfflineBinListBean.
     */
    private fun buildSkuInfo(sku: StagingSkuInfoBean): SkuInfo {
        val skuInfo = SkuInfo()
        skuInfo.SkuId = sku.skuId
        skuInfo.Name = sku.name
        skuInfo.IId = sku.iId
        skuInfo.PropertiesValue = sku.propertiesValue
        skuInfo.pic = sku.pic
        skuInfo.SkuCode = sku.skuCode
        skuInfo.OtherSkus = sku.otherCode
        skuInfo.other_1 = sku.other1
        skuInfo.Labels = sku.Labels
        skuInfo.SupplierId = sku.supplierId
        skuInfo.SupplierName = sku.supplierName
        skuInfo.IsSerialNumber = sku.IsSerialNumber
        skuInfo.Weight = sku.weight
        return skuInfo
    }

    /**
     * 构建货位库存数据
     */
    private fun buildBinListBean(sku: StagingSkuInfoBean): OfflineBinListBean {
        // Builds one group for each entry in mToBinWhIds, in that order. Items whose whId matches
        // no group are dropped. When items is empty, binList stays empty but the bind and
        // recommend flags are still copied.
        val binInfo = OfflineBinListBean()
        // 初始化当前存在的货位中的库存数据
        if (sku.binInfos != null) {
            // 存在有效的库存，则初始化对应的数据
            if (!CommonUtil.isEmptyList(sku.binInfos!!.items)) {
                // 初始化数据
                for (toBinWhId in mToBinWhIds) {
                    val skuBin = SkuBinInfoWhIdBean.SkuBinItem()
                    skuBin.WhId = toBinWhId
                    skuBin.SkuBinItemsWhId = ArrayList()
                    binInfo.binList.add(skuBin)
                }
                // 复制缓存的库存数据
                for (item in sku.binInfos!!.items!!) {
                    val binItem = SkuBinInfoWhIdBean.SkuItem()
                    binItem.bin = item.bin
                    binItem.qty = item.qty
                    binItem.binType = item.binType
                    binItem.freezeQty = item.freezeQty
                    binItem.stockOutQty = item.stockOutQty
                    // Every group with the same WhId gets the item, so a repeated id in
                    // mToBinWhIds receives copies.
                    for (whItems in binInfo.binList) {
                        if (whItems.WhId == item.whId) {
                            whItems.SkuBinItemsWhId.add(binItem)
                        }
                    }
                }
            }
            binInfo.isBindBin = sku.binInfos!!.isBindBin
            binInfo.recommendBin = sku.binInfos!!.recommendBin
        }
        return binInfo
    }

    /**
     * Offline requests are queued, saved, and reported as success (status 0, null response) at
     * once; sending starts only if idle. An online request is dropped with no callback while
     * another submission is in flight.
     */
    fun doOnShelves(type: Int, reqBean: OnShelvesReqBean) {
        // 离线上架
        if (reqBean.isOffline) {
            mTaskQueue.offer(reqBean)
            OfflineOnShelvesUtil.add(reqBean)
            mView.onOnShelvesLoad(0, type, reqBean, null)
            // The queue cannot be empty here right after the offer, so only isLoading decides.
            if (!mTaskQueue.isEmpty() && !isLoading.get()) {
                isLoading.set(true)
                doOfflineOnShelves()
            }
        } else {
            if (!isLoading.get()) {
                isLoading.set(true)
                doOnLineOnShelves(type, reqBean)
            }
        }
    }

    /**
     * These callbacks do not check isViewDisable, unlike the offline path.
     */
    private fun doOnLineOnShelves(type: Int, reqBean: OnShelvesReqBean) {
        JustRequestUtil.postWebapi(
            mView.getActivity(),
            WEBAPI_SHELVE,
            "/webapi/WmsApi/Shelve/SkuShelve",
            reqBean,
            object : DataListener<OnShelvesRespBean>() {
                override fun onFailure(eventId: Int, response: BaseResponse<OnShelvesRespBean>) {
                    // Cleared before drainQueue so the flag can be taken again for offline tasks
                    // queued during this online call.
                    isLoading.set(false)
                    mView.onOnShelvesLoad(-1, type, reqBean, response)
                    drainQueue()
                }

                override fun onSuccess(eventId: Int, response: BaseResponse<OnShelvesRespBean>) {
                    isLoading.set(false)
                    if (response.isSuccess && response.data != null) {
                        mView.onOnShelvesLoad(0, type, reqBean, response)
                        drainQueue()
                    } else {
                        // An unsuccessful reply reuses the failure path, so the callback and
                        // cleanup are the same.
                        onFailure(WEBAPI_SHELVE, response)
                    }
                }
            })
    }

    private fun drainQueue() {
        // compareAndSet lets only one caller start the chain.
        if (!mTaskQueue.isEmpty() && isLoading.compareAndSet(false, true)) {
            doOfflineOnShelves()
        }
    }

    /**
     * Returns early while the view is finishing, leaving the queue as it is.
     */
    private fun doOfflineOnShelves() {
        if (isViewDisable) {
            return
        }
        // 检查队列是否为空
        if (mTaskQueue.isEmpty()) {
            isLoading.set(false)
            return
        }
        // peek, not poll: the task stays queued until doNext records its result.
        val reqBean = mTaskQueue.peek()
        // 标记为提交中
        if (reqBean.localStatus != 1) {
            reqBean.localStatus = 1
            reqBean.localErrorMsg = ""
            OfflineOnShelvesUtil.update(reqBean)
        }

        // 提交离线上架数据
        JustRequestUtil.postWebapi(
            Small.getContext(),
            WEBAPI_SHELVE,
            "/webapi/WmsApi/Shelve/SkuShelve",
            reqBean,
            object : DataListener<OnShelvesRespBean>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<OnShelvesRespBean>) {
                    if (isViewDisable) {
                        // With the view gone, a success is posted on EventBus with status 2 and
                        // the chain stops.
                        if (response.code == 0) {
                            // 业务成功
                            reqBean.localStatus = 2
                            reqBean.localErrorMsg = response.msg
                            EventBus.getDefault().post(reqBean)
                        }
                        return
                    }
                    // A non-zero code in a delivered reply counts as a failure, just like a
                    // transport error.
                    if (response.code != 0) {
                        // 上架失败
                        handleSaveFail(response)
                    } else {
                        // 处理数据
                        updateLocal(reqBean)
                        // doNext starts the next submit before the counter update and refresh
                        // check run.
                        doNext(0, response.msg)
                        mSubmitCount++
                        checkUpdateStagingSkuInfo()
                    }
                }

                override fun onFailure(eventId: Int, response: BaseResponse<OnShelvesRespBean>) {
                    if (isViewDisable) {
                        return
                    }
                    handleSaveFail(response)
                }
            })
    }

    /**
     * 本地更新
     */
    private fun updateLocal(reqBean: OnShelvesReqBean) {
        // Moves quantity from staging into the target bin, for the first matching SKU only.
        // Example: SKU qty 10, request 3 to bin A holding 2 gives bin A 5 and SKU qty 7. Bin names
        // compare case-insensitively.
        for (sku in mSkuList) {
            if (StringUtil.equalsIgnoreCase(reqBean.skuId, sku.skuId)) {
                if (sku.binInfos == null) {
                    sku.binInfos = StagingSkuInfoBean.BinInfo()
                }

                if (sku.binInfos!!.items == null) {
                    sku.binInfos!!.items = ArrayList()
                }
                var binItem: StagingSkuInfoBean.Item? = null
                for (tempBin in sku.binInfos!!.items!!) {
                    if (StringUtil.equalsIgnoreCase(tempBin.bin, reqBean.bin)) {
                        binItem = tempBin
                        break
                    }
                }
                if (binItem == null) {
                    binItem = StagingSkuInfoBean.Item()
                    binItem.bin = reqBean.bin
                    binItem.qty = reqBean.qty
                    sku.binInfos!!.items!!.add(binItem)
                } else {
                    binItem.qty = binItem.qty.add(reqBean.qty!!)
                }
                sku.qty = sku.qty.subtract(reqBean.qty!!)
                break
            }
        }
    }

    /**
     * 处理失败事件
     */
    private fun handleSaveFail(response: BaseResponse<OnShelvesRespBean>) {
        // Code -1 is retried up to three attempts: counts 1 and 2 resend, and count 3 gives up.
        // Any other code fails at once.
        if (response.code == -1) {
            mLoadCount++
            if (mLoadCount >= 3) {
                doNext(-1, response.msg)
            } else {
                doOfflineOnShelves()
            }
        } else {
            doNext(-1, response.msg)
        }
    }

    // 记录当前任务的结果并继续提交下一条
    private fun doNext(status: Int, msg: String?) {
        // poll takes off the task that doOfflineOnShelves peeked.
        mLoadCount = 0
        val reqBean = mTaskQueue.poll()
        // Successes are removed from saved storage; failures stay saved with status -1 and the
        // server message.
        if (status == 0) {
            reqBean.localStatus = 2
            reqBean.localErrorMsg = msg
            OfflineOnShelvesUtil.remove(reqBean)
        } else {
            reqBean.localStatus = -1
            reqBean.localErrorMsg = msg
            OfflineOnShelvesUtil.update(reqBean)
        }
        mView.onOfflineRealOnShelvesLoad(status, reqBean)
        // Goes on to the next queued task, or clears isLoading when none are left.
        doOfflineOnShelves()
    }

    /**
     * Only a successful reply with data calls the view; failures produce no callback.
     */
    fun loadPackQty(qtyReqBean: GetPackQtyReqBean) {
        JustRequestUtil.postWebapi(
            Small.getContext(),
            WEBAPI_GET_GETSHELVESKUINFO,
            "/webapi/WmsApi/SkuBinQuery/GetShelveSkuInfo",
            qtyReqBean,
            object : DataListener<GetPackQtyRespBean>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<GetPackQtyRespBean>?) {
                    if (isViewDisable) {
                        return
                    }
                    if (response != null && response.isSuccess && response.hasData()) {
                        mView.onPackQtyLoaded(qtyReqBean.skuId, response.data!!)
                    }
                }

                override fun onFailure(eventId: Int, response: BaseResponse<GetPackQtyRespBean>?) {
                    if (isViewDisable) {
                        return
                    }
                }
            })
    }

    /**
     * 页面是否可以关闭
     */
    fun canBack(): Boolean {
        // The head task being sent still counts, so leaving is blocked until it finishes.
        return mTaskQueue.isEmpty()
    }

    fun getDataCount(): Int {
        return mTaskQueue.size
    }

    private val isViewDisable: Boolean
        /**
         * A null activity counts as enabled; only a finishing activity disables the callbacks.
         */
        private get() = mView == null || mView.getActivity()?.isFinishing == true

    /**
     * Clears only the in-memory queue; saved entries in OfflineOnShelvesUtil are not touched here.
     */
    override fun onDestroy() {
        super.onDestroy()
        isLoading.set(false)
        mTaskQueue.clear()
    }

    /**
     * In these callbacks, status 0 means success and -1 means failure.
     */
    interface OfflineOnShelvesView : IView {
        fun getActivity(): ErpBaseActivity?
        val pageName: String?

        /**
         * 暂存区数据查询完成
         */
        fun onStagingLoaded(status: Int)

        /**
         * 获取商品批量装箱数量
         */
        fun onPackQtyLoaded(skuId: String, qtyInfo: GetPackQtyRespBean)

        /**
         * 商品加载完成
         */
        fun onSkuLoaded(isSkuOffline: Boolean, skuInfo: SkuInfo?, binListBean: OfflineBinListBean?, msg: String?)

        /**
         * 上架完成
         */
        fun onOnShelvesLoad(status: Int, type: Int, req: OnShelvesReqBean?, resp: BaseResponse<OnShelvesRespBean>?)

        /**
         * 离线上架完成
         */
        fun onOfflineRealOnShelvesLoad(status: Int, bean: OnShelvesReqBean?)
    }

    /**
     * Event ids sent with each request and given back to the listener callbacks.
     */
    companion object {
        private const val WEBAPI_GETSTAGINGSTOCKINFO = 10014
        private const val WEBAPI_SHELVE = 10015
        private const val WEBAPI_GET_GETSHELVESKUINFO = 10024
    }

    /**
     * Runs after the field initializers above, so every field is ready before the first staging
     * load starts.
     */
    init {
        this.mToBinType = mToBinType
        this.mToBinWhIds = mToBinWhIds
        mSkuList = ArrayList()
        mTempSkuList = ArrayList()
        mTaskQueue = LinkedList()
        mRequestList = ArrayList()
        // 首次加载
        if (isOffline) {
            // Only offline mode fills the cache at startup.
            loadStagingSkuInfo(1)
        }
    }
}
