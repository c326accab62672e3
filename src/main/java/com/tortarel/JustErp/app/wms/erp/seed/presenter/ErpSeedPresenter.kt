/*
 * Runs a seeding screen's server calls and reports each result back through SeedView callbacks.
 * loadWave stores the loaded wave in mSeedWaveBean, and loadSkuInfo, loadCheckFinish and
 * backendFinish read it later, so the wave should load first. In online mode, each save is sent
 * straight to the server. In offline mode, SKU lookups are answered from a cache or from the
 * wave's sku list, and each save is queued in mTaskQueue and kept in OfflineSeedUtil.
 * doOfflineSeed then sends the queue one task at a time, or as one batch once setIsFinish(true) is
 * set, and isLoading keeps this to a single drain loop.
 */
package com.tortarel.JustErp.app.wms.erp.seed.presenter

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.erp.seed.model.BackendLoadSkuSeedQtyReqBean
import com.tortarel.JustErp.app.wms.erp.seed.model.BackendLoadSkuSeedQtyResBean
import com.tortarel.JustErp.app.wms.erp.seed.model.BackendSeedSkuReqBean
import com.tortarel.JustErp.app.wms.erp.seed.model.BackendSeedSkuResBean
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedFinishRespBean
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedReqBean
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedWaveReqBean
import com.tortarel.JustErp.app.wms.erp.seed.model.SeedWaveRespBean
import com.tortarel.JustErp.app.wms.erp.seed.model.WaveSeedBean
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.config.WmsConfig
import com.tortarel.JustErp.lib.logic.model.AjaxInfo
import com.tortarel.JustErp.lib.logic.model.SkuInfo
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.logic.util.CommonRequest
import com.tortarel.JustErp.lib.logic.util.skuloader.Scan
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseResponse

import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean

import net.jaltador.small.Small

/**
 * isDoublePickSeed is used only to work out isOffline.
 */
class ErpSeedPresenter(mView: SeedView, isDoublePickSeed: Boolean) :
    MVPBasePresenter<ErpSeedPresenter.SeedView>(mView) {

    /**
     * Status values used across these callbacks: 0 means success and -1 means failure, and
     * onOfflineRealSeedLoad also uses 1 for the server's intermediate state. batchSubmitUpdate
     * uses step 1 just before the batch request is sent.
     */
    interface SeedView : IView {

        /**
         * This activity is the context for most requests and is also what isViewDisable checks for
         * isFinishing.
         */
        val activity: ErpBaseActivity

        /**
         * skuInfo is null when nothing matched, and msg carries the server's error text; a local
         * match comes with a null msg.
         */
        fun onSkuLoad(skuInfo: SkuInfo?, msg: String?)

        /**
         * from, bean and needCheckFinish are passed back unchanged so the view can tell which call
         * produced the result; seedWaveModel is null on any failure.
         */
        fun onWaveLoad(
            from: String,
            seedWaveModel: SeedWaveRespBean?,
            bean: SeedWaveReqBean?,
            needCheckFinish: Boolean,
            msg: String?
        )

        /**
         * In offline mode this fires at once with status 0, a null respBean and an empty msg,
         * before any request is made.
         */
        fun onSeedLoad(
            status: Int,
            reqBean: SeedReqBean?,
            respBean: WaveSeedBean?,
            msg: String?
        )

        /**
         * Reports the outcome of one queued task, or of the merged request after a batch.
         */
        fun onOfflineRealSeedLoad(status: Int, reqBean: SeedReqBean, msg: String?)

        /**
         * Steps are 1 before the batch request, 0 after a saved batch, and -1 after a rejected or
         * failed batch.
         */
        fun batchSubmitUpdate(step: Int, msg: String?)

        /**
         * Shared by loadCheckFinish and backendFinish; data is null whenever status is -1.
         */
        fun onCheckFinishLoad(
            status: Int,
            data: SeedFinishRespBean?,
            msg: String?
        )

        //根据后台分区加载sku待播总数和实拣总数
        fun onBackendLoadSkuSeedQty(
            status: Int,
            respBean: BackendLoadSkuSeedQtyResBean?,
            msg: String?,
            qty: Int
        )

        /**
         * status is 0 whenever the transport reports success, even if response.isSuccess is false;
         * qty is echoed from backEndSeedSku.
         */
        fun onBackendSeedSku(status: Int, respBean: BackendSeedSkuResBean?, msg: String?, qty: Int)
    }

    /**
     * Computed once when the presenter is built. All four conditions must hold: not double-pick,
     * offline seeding enabled in config, SN activation off, and the "switch_offline_seed_off"
     * preference not set (it defaults to false). Later changes to these do not affect an existing
     * presenter.
     */
    val isOffline: Boolean = (!isDoublePickSeed
            && WmsConfig.getInstance().config.IsOpenWmsSeedOffline
            && !WmsConfig.getInstance().config.SkuSnActivated
            && !JustSP.get().getBoolean("switch_offline_seed_off", false))

    /**
     * Set only by a loadWave reply that has isSuccess and data; a failed reload keeps the previous
     * wave.
     */
    private var mSeedWaveBean: SeedWaveRespBean? = null

    /**
     * Set while a drain loop or a batch is running, so saveSeed does not start a second one.
     */
    private val isLoading = AtomicBoolean(false)
    /**
     * doOfflineSeed reads this at every step, so a change takes effect at the next step rather
     * than mid-request.
     */
    private var isFinish = false

    /**
     * FIFO queue whose head is the task currently being sent. Tasks leave it only through doNext,
     * a saved batch's removeAll, or onDestroy.
     */
    private val mTaskQueue: Queue<SeedReqBean> = LinkedList()//提交任务

    /**
     * Sends no request itself; the batch starts at the next doOfflineSeed step, meaning after the
     * current reply or on the next saveSeed while idle.
     */
    fun setIsFinish(isFinish: Boolean) {
        this.isFinish = isFinish
    }

    /**
     * Loads the wave described by bean. A successful reply replaces mSeedWaveBean, which the
     * offline SKU lookup and the finish calls depend on.
     */
    fun loadWave(
        bean: SeedWaveReqBean,
        from: String,
        needCheckFinish: Boolean
    ) {
        JustRequestUtil.postWebapi(
            mView.activity,
            "/webapi/WmsApi/SeedWave/LoadWave",
            BaseReqBean(bean),
            object : DataListener<SeedWaveRespBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<SeedWaveRespBean>
                ) {
                    // When the view is gone the reply is dropped, and mSeedWaveBean is left
                    // unchanged.
                    if (isViewDisable) return
                    // Needs both isSuccess and data; a success reply with no data is reported like
                    // a failure, using its msg.
                    if (response.isSuccess && response.hasData()) {
                        mSeedWaveBean = response.data
                        mView.onWaveLoad(
                            from,
                            response.data,
                            bean,
                            needCheckFinish,
                            null
                        )
                    } else {
                        mView.onWaveLoad(
                            from,
                            null,
                            bean,
                            needCheckFinish,
                            response.msg
                        )
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<SeedWaveRespBean>
                ) {
                    if (isViewDisable) return
                    mView.onWaveLoad(
                        from,
                        null,
                        bean,
                        needCheckFinish,
                        response.msg
                    )
                }
            }
        )
    }

    /**
     * input goes only to the server lookup, while scanSkuId drives local matching. Offline, local
     * sources are tried in order: cache, sku id, sku code, other sku ids, then pack sub-ids. The
     * first source that matches wins, and only a total miss falls through to the server. Online
     * mode goes straight to the server.
     */
    fun loadSkuInfo(
        input: String,
        scanSkuId: String
    ) {
        var skuInfo: SkuInfo? = null
        if (isOffline) {
            skuInfo = CommonRequest.getSkuInfoCache(scanSkuId)
            // The wave-based search runs only when a wave with a sku list has been loaded.
            if (skuInfo == null && mSeedWaveBean?.skuInfos != null) {
                for (info in mSeedWaveBean!!.skuInfos) {
                    // Case-insensitive match on the sku id; the first match ends the search.
                    if (StringUtil.equalsIgnoreCase(info.skuId, scanSkuId)) {
                        skuInfo = SkuInfo()
                        skuInfo.SkuId = info.skuId
                        skuInfo.Name = info.name
                        skuInfo.IId = info.iid
                        skuInfo.PropertiesValue = info.propertiesValue
                        skuInfo.pic = info.pic
                        skuInfo.SkuCode = info.skuCode
                        skuInfo.OtherSkus = info.otherSkuIds
                        break
                    }
                }
                // Sku code match. With OneToMoreSkuPick off, the first match is used. With it on,
                // the loop keeps scanning, and every entry sharing the code is added to
                // skuCodeItems, while the top-level fields come from the first. For example, three
                // entries with code "X" give the first entry's fields plus three items.
                if (skuInfo == null) {
                    for (info in mSeedWaveBean!!.skuInfos) {
                        if (StringUtil.equalsIgnoreCase(info.skuCode, scanSkuId)) {
                            if (skuInfo == null) {
                                skuInfo = SkuInfo()
                                skuInfo.SkuId = info.skuId
                                skuInfo.Name = info.name
                                skuInfo.IId = info.iid
                                skuInfo.PropertiesValue = info.propertiesValue
                                skuInfo.pic = info.pic
                                skuInfo.SkuCode = info.skuCode
                                skuInfo.OtherSkus = info.otherSkuIds
                                if (!WmsConfig.getInstance().config.OneToMoreSkuPick) break
                                // Execution falls through to the item-building code below, so the
                                // first match is also added to skuCodeItems.
                                skuInfo.skuCodeItems = JSONArray()
                            }
                            // JSONObject is a MutableMap<String, Any>, so it can be filled as a
                            // map and then cast back to be added.
                            val item: MutableMap<String, Any> = JSONObject()
                            item["sku_id"] = info.skuId
                            item["name"] = info.name
                            item["i_id"] = info.iid
                            item["properties_value"] = info.propertiesValue
                            item["pic"] = info.pic
                            item["sku_code"] = info.skuCode
                            skuInfo.skuCodeItems.add(item as JSONObject)
                        }
                    }
                }
                if (skuInfo == null) {
                    // Matches the scan against each entry's alternate ids; the labelled break
                    // leaves both loops on the first hit.
                    otherSkuLoop@ for (info in mSeedWaveBean!!.skuInfos) {
                        if(!CommonUtil.isEmptyList(info.otherSkuIds)){
                            for(otherSkuId in info.otherSkuIds){
                                if(StringUtil.equalsIgnoreCase(scanSkuId,otherSkuId)) {
                                    skuInfo = SkuInfo()
                                    skuInfo.SkuId = info.skuId
                                    skuInfo.Name = info.name
                                    skuInfo.IId = info.iid
                                    skuInfo.PropertiesValue = info.propertiesValue
                                    skuInfo.pic = info.pic
                                    skuInfo.SkuCode = info.skuCode
                                    skuInfo.OtherSkus = info.otherSkuIds
                                    break@otherSkuLoop
                                }
                            }
                        }
                    }
                }
                // Pack sub-id matching runs only when ProducedBatchSkuPack is enabled. A hit also
                // copies the pack's subPackUnit and SubPackQty, so the view can handle a pack
                // scan.
                if (skuInfo == null && WmsConfig.getInstance().config.ProducedBatchSkuPack) {
                    packLoop@ for (info in mSeedWaveBean!!.skuInfos) {
                        if (!CommonUtil.isEmptyList(info.skuPackList)) {
                            for (pack in info.skuPackList) {
                                if (StringUtil.equalsIgnoreCase(scanSkuId, pack.subPackId)) {
                                    skuInfo = SkuInfo()
                                    skuInfo.SkuId = info.skuId
                                    skuInfo.Name = info.name
                                    skuInfo.IId = info.iid
                                    skuInfo.PropertiesValue = info.propertiesValue
                                    skuInfo.pic = info.pic
                                    skuInfo.SkuCode = info.skuCode
                                    skuInfo.OtherSkus = info.otherSkuIds
                                    skuInfo.subPackUnit = pack.subPackUnit
                                    skuInfo.SubPackQty = pack.subPackQty
                                    break@packLoop
                                }
                            }
                        }
                    }
                }
            }
        }
        // A local hit is reported at once with a null msg, and no request is made.
        if (skuInfo != null) {
            mView.onSkuLoad(skuInfo, null)
            return
        }
        // Server lookup, used for every online scan and for an offline scan that no local source
        // matched.
        CommonRequest.getSkuInfo(
            mView.activity, Scan.Seed, input, scanSkuId,
            object : CommonRequest.OnSkuLoadListener {
                override fun onSkuLoaded(ajaxInfo: AjaxInfo?) {
                    if (isViewDisable) return
                    var msg: String? = null
                    // skuInfo is set only when the reply succeeded and Obj is a SkuInfo; a
                    // non-SkuInfo Obj leaves skuInfo null and msg null.
                    if (ajaxInfo != null && ajaxInfo.IsSuccess && ajaxInfo.Obj != null) {
                        if (ajaxInfo.Obj is SkuInfo) {
                            skuInfo = ajaxInfo.Obj as SkuInfo
                        }
                    } else {
                        // The server's ErrorMsg is used when present; otherwise a fixed fallback
                        // message is shown.
                        msg = if (ajaxInfo != null && !StringUtil.isEmpty(ajaxInfo.ErrorMsg)) ajaxInfo.ErrorMsg else "服务器返回数据异常，请退出重试"
                    }
                    mView.onSkuLoad(skuInfo, msg)
                }
            }
        )
    }

    /**
     * Offline, the save is queued and reported at once while sending happens in the background.
     * Online, it is sent directly and reported on reply.
     */
    fun saveSeed(reqBean: SeedReqBean) {
        /****************************************离线拣货流程 */

        //如果是离线拣货,则将提交任务放入队列，并完成后台提交任务
        if (isOffline) {
            // Offline tasks carry seedType 2, the same value doBatchSubmit puts on its merged
            // request.
            reqBean.seedType = 2
            // The queue drives sending, and the OfflineSeedUtil copy is removed only once the
            // server confirms the save.
            mTaskQueue.offer(reqBean)
            //离线波次放入单例管理
            OfflineSeedUtil.add(reqBean)

            // The view is told status 0 before the server has seen the task, and the real outcome
            // comes later through onOfflineRealSeedLoad.
            mView.onSeedLoad(0, reqBean, null, "")

            // isLoading allows only one drain loop at a time. A task added while a request is in
            // flight is picked up when doNext reaches it, or by the next batch once a batch is
            // saved.
            if (!mTaskQueue.isEmpty() && !isLoading.get()) {
                isLoading.set(true)
                doOfflineSeed()
            }
            // Returning here keeps an offline save from also being sent through the online path.
            return
        }
        /**************************************联网拣货流程 */

        doOnlineSeed(reqBean)
    }

    /**
     * Passes qty through to the callback unchanged. onSuccess reports status 0 whatever
     * response.isSuccess says, and onFailure reports -1.
     */
    fun getSkuArea(reqBean: BackendLoadSkuSeedQtyReqBean, qty: Int) {
        JustRequestUtil.postWebapi(
            mView.activity,
            "/webapi/WmsApi/SeedWave/BackendLoadSkuSeedQty",
            BaseReqBean(reqBean),
            object : DataListener<BackendLoadSkuSeedQtyResBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<BackendLoadSkuSeedQtyResBean>
                ) {
                    if (isViewDisable) return
                    mView.onBackendLoadSkuSeedQty(0, response.data, response.msg, qty)
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<BackendLoadSkuSeedQtyResBean>
                ) {
                    if (isViewDisable) return
                    mView.onBackendLoadSkuSeedQty(-1, response.data, response.msg, qty)
                }
            })
    }

    /**
     * Same reporting pattern as getSkuArea: status 0 on transport success, -1 on failure, and qty
     * echoed back.
     */
    fun backEndSeedSku(reqBean: BackendSeedSkuReqBean, qty: Int) {
        JustRequestUtil.postWebapi(mView.activity,
            "/webapi/WmsApi/SeedWave/BackendSeedSku",
            BaseReqBean(reqBean),
            object : DataListener<BackendSeedSkuResBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<BackendSeedSkuResBean>
                ) {
                    if (isViewDisable) return
                    mView.onBackendSeedSku(0, response.data, response.msg, qty)
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<BackendSeedSkuResBean>
                ) {
                    if (isViewDisable) return
                    mView.onBackendSeedSku(-1, response.data, response.msg, qty)
                }
            })
    }

    /**
     * One request per save with no queue or retry; the reply goes to the view as status 0 or -1.
     */
    private fun doOnlineSeed(reqBean: SeedReqBean) {
        JustRequestUtil.postWebapi(
            mView.activity,
            "/webapi/WmsApi/SeedWave/WaveSeedQtys",
            BaseReqBean(reqBean),
            object : DataListener<WaveSeedBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<WaveSeedBean>
                ) {
                    if (isViewDisable) return
                    // Counts as saved only with isSuccess, data present and seedCodeEnum 0;
                    // anything else reports -1 with no response bean.
                    if (response.isSuccess && response.hasData() && response.data!!.seedCodeEnum == 0) {
                        mView.onSeedLoad(0, reqBean, response.data, response.msg)
                    } else {
                        mView.onSeedLoad(-1, reqBean, null, response.msg)
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<WaveSeedBean>
                ) {
                    if (isViewDisable) return
                    mView.onSeedLoad(-1, reqBean, null, response.msg)
                }
            }
        )
    }

    /**
     * One step of the offline drain loop. It is entered from saveSeed, doNext, handleSaveFail and
     * a saved batch, and each reply triggers the next step.
     */
    private fun doOfflineSeed() {
        // Leaving here while the view is gone does not clear isLoading.
        if (isViewDisable) return
        // An empty queue ends the loop and clears isLoading, so the next saveSeed starts a new
        // loop.
        if (mTaskQueue.isEmpty()) {
            isLoading.set(false)
            return
        }

        // Once setIsFinish(true) is set, whatever is still queued goes in one batch request
        // instead of one by one. isLoading stays set until the batch's reply, so a saveSeed in
        // the meantime only queues its task for the next batch.
        if (isFinish) {
            doBatchSubmit()
            return
        }
        // peek leaves the head queued, so a retry in handleSaveFail resends the same task, and
        // doNext polls it only after the reply is handled.
        val reqBean = mTaskQueue.peek() //失败时继续发送同一条数据
        // Uses Small.getContext() rather than mView.activity as the request context.
        JustRequestUtil.postWebapi(
            Small.getContext(),
            "/webapi/WmsApi/SeedWave/SeedQtys",
            BaseReqBean(reqBean),
            object : DataListener<Any>() {
                override fun onSuccess(eventId: Int, response: BaseResponse<Any>) {
                    // With the view gone, a confirmed save still removes the offline copy, but the
                    // queue is left as is and the loop stops.
                    if (isViewDisable) {
                        if (response.isSuccess && response.data is Int && response.data == 0) {
                            //保存成功，删除离线数据
                            OfflineSeedUtil.remove(reqBean)
                        }
                        return
                    }

                    // A data value of 1 is the intermediate state. The whole offline wave is
                    // removed, but the head is not polled and doOfflineSeed is not called again,
                    // so isLoading stays true. Only isSuccess with data 0 counts as saved; any
                    // other reply drops the task from the queue but keeps its offline copy.
                    if (response.data is Int && response.data == 1) {
                        //离线拣货中间状态回传
                        mView.onOfflineRealSeedLoad(1, reqBean, response.msg)
                        // Removal by wave_id drops every offline copy for the wave, not just this
                        // task.
                        OfflineSeedUtil.remove(reqBean.wave_id)
                    } else if (response.isSuccess && response.data is Int && response.data == 0) {
                        doNext(0, response.msg) //保存成功
                    } else {
                        doNext(-1, response.msg)
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<Any>
                ) {
                    if (isViewDisable) return
                    // Transport failure goes to handleSaveFail, which decides between a retry and
                    // dropping the task.
                    handleSaveFail(response)
                }
            }
        )
    }

    //保存失败。判断是否需要继续保存？ 继续保存，不中断保存动作。放弃保存，认为此次拣货数据已经放弃，清楚任务
    private fun handleSaveFail(response: BaseResponse<Any>) {
        // Codes -1 and -999 resend the same head at once, with no delay. Any other code drops it
        // with status -1. For example, code -1 resends the task, while code 500 polls it and keeps
        // its offline copy.
        if (response.code == -1 || response.code == -999) {
            doOfflineSeed()
        } else {
            doNext(-1, response.msg)
        }
    }

    /**
     * Polls the head, which is the task just sent, since nothing else polls while a request is in
     * flight. Only status 0 removes its offline copy; -1 keeps it in OfflineSeedUtil even though
     * it leaves the queue.
     */
    private fun doNext(status: Int, msg: String?) {
        val reqBean = mTaskQueue.poll()
        if (status == 0) {
            OfflineSeedUtil.remove(reqBean)
        }
        mView.onOfflineRealSeedLoad(status, reqBean, msg)
        // Moves straight on to the next task, or ends the loop if the queue is now empty.
        doOfflineSeed()
    }

    //提交全部结果
    fun doBatchSubmit() {
        val reqBean = SeedReqBean()
        // The queue must not be empty, because peek() returns null here. wave_id is taken from the
        // head only, and the seedSkus of every queued task are joined. For example, tasks with 2,
        // 1 and 4 skus give one request with 7. The batch keeps the tasks it sent, since more may
        // be queued before the reply.
        isLoading.set(true)
        // A snapshot of the queue, so the tasks removed on success are exactly the ones sent.
        val batch = ArrayList(mTaskQueue)
        reqBean.wave_id = mTaskQueue.peek().wave_id
        reqBean.seedType = 2
        reqBean.seedSkus = ArrayList()
        for (bean in batch) {
            reqBean.seedSkus.addAll(bean.seedSkus)
        }

        // Step 1 is sent before the request, so the view can show progress.
        mView.batchSubmitUpdate(1, null)
        JustRequestUtil.postWebapi(Small.getContext(), "/webapi/WmsApi/SeedWave/SeedQtys", BaseReqBean(
            reqBean
        ), object : DataListener<Any>() {
            override fun onSuccess(eventId: Int, response: BaseResponse<Any>) {
                if (isViewDisable) return
                // Intermediate state: the loop stops and isLoading is cleared, and the wave's
                // offline copies are removed, but the queued tasks stay.
                if (response.data is Int && response.data == 1) {
                    isLoading.set(false)
                    mView.onOfflineRealSeedLoad(1, reqBean, response.msg)
                    //删除离线波次
                    OfflineSeedUtil.remove(reqBean.wave_id)
                    return
                }
                // The batch's tasks and their offline copies are cleared only when isSuccess is
                // true and data equals 0, and tasks queued meanwhile go out in the next batch. Any
                // other result leaves every task queued for another try.
                if (response.isSuccess && response.data is Int && response.data == 0) {
                    //保存成功，删除离线数据
                    for (bean in batch) {
                        OfflineSeedUtil.remove(bean)
                    }
                    // Removes only the snapshot's tasks; any added during the request stay queued.
                    mTaskQueue.removeAll(batch) //清除已提交任务
                    mView.batchSubmitUpdate(0, response.msg)
                    mView.onOfflineRealSeedLoad(0, reqBean, response.msg)
                    // Continues the drain: with tasks left and isFinish still true another batch
                    // goes out, and an empty queue clears isLoading.
                    doOfflineSeed()
                } else {
                    // Clearing isLoading here lets a later saveSeed restart the drain and retry
                    // every task.
                    isLoading.set(false)
                    mView.batchSubmitUpdate(-1, response.msg)
                }
            }

            override fun onFailure(eventId: Int, response: BaseResponse<Any>) {
                if (isViewDisable) return
                // The tasks stay queued and in OfflineSeedUtil, so the same batch can be resent
                // later.
                isLoading.set(false)
                mView.batchSubmitUpdate(-1, response.msg)
            }
        })
    }

    /**
     * 调用此方法，表示可以完成拣货回传了，此时会通知后台，本波次完成。
     */
    fun loadCheckFinish() {
        // Passing "" leaves out the SeedArea key, because only non-empty values are sent.
        loadCheckFinish("")
    }

    /**
     * 通知后台，本波次策划完成，可传入指定类型，也可传入空。
     *
     * @param areaId 分区类型
     */
    fun loadCheckFinish(areaId: String?) {
        val json = JSONObject()
        // Null and empty area ids both skip SeedArea, so the backend sees only waveId.
        if (StringUtil.isNotEmpty(areaId)) {
            json["SeedArea"] = areaId
        }
        // waveId comes from the wave loaded by loadWave and is null if none has loaded.
        json["waveId"] = mSeedWaveBean?.wave_id

        // The JSONObject is posted as the body directly rather than wrapped in BaseReqBean.
        JustRequestUtil.postWebapi(
            mView.activity,
            "/webapi/WmsApi/SeedWave/FinishSeed",
            json as JSON,
            object : DataListener<SeedFinishRespBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<SeedFinishRespBean>
                ) {
                    if (isViewDisable) return
                    if (response.isSuccess) {
                        // On success, every offline copy for the loaded wave is removed before the
                        // view is told.
                        OfflineSeedUtil.remove(mSeedWaveBean!!.wave_id)
                        mView.onCheckFinishLoad(0, response.data, response.msg)
                    } else {
                        mView.onCheckFinishLoad(-1, null, response.msg)
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<SeedFinishRespBean>
                ) {
                    if (isViewDisable) return
                    mView.onCheckFinishLoad(-1, null, response.msg)
                }
            }
        )
    }

    //按分区拣货，完成分区
    fun backendFinish() {
        // Same request and reporting as loadCheckFinish but on the backend endpoint, with no
        // SeedArea and no OfflineSeedUtil removal.
        val json = JSONObject()
        json["waveId"] = mSeedWaveBean?.wave_id

        JustRequestUtil.postWebapi(
            mView.activity,
            "/webapi/WmsApi/SeedWave/BackendFinishSeed",
            json as JSON,
            object : DataListener<SeedFinishRespBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<SeedFinishRespBean>
                ) {
                    if (isViewDisable) return
                    if (response.isSuccess) {
                        mView.onCheckFinishLoad(0, response.data, response.msg)
                    } else {
                        mView.onCheckFinishLoad(-1, null, response.msg)
                    }
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<SeedFinishRespBean>
                ) {
                    if (isViewDisable) return
                    mView.onCheckFinishLoad(-1, null, response.msg)
                }
            }
        )
    }

    fun canBack(): Boolean {
        // Leaving is allowed only when no offline tasks remain queued, including the one in
        // flight.
        return mTaskQueue.isEmpty()
    }

    fun getDataCount(): Int {
        // Counts queued tasks, including the head currently being sent.
        return mTaskQueue.size
    }

    /**
     * Every callback checks this first, so replies are dropped once the view is null or its
     * activity is finishing.
     */
    private val isViewDisable: Boolean
        get() = mView == null || mView.activity.isFinishing

    /**
     * Clears the queue and the loading flag; the copies held by OfflineSeedUtil are not touched
     * here.
     */
    override fun onDestroy() {
        super.onDestroy()
        isLoading.set(false)
        mTaskQueue.clear()
    }
}
