/*
 * Loads the simulated wave list from the server, caches it, pushes it to the view, and filters the
 * cache by wave type. When a load fails with one specific error text, a background thread waits
 * and then loads again. This repeats until a load succeeds or the activity is finishing. Wave
 * creation posts a request as JSON and hands the returned id to the view.
 */
package com.tortarel.JustErp.app.wms.erp.hotsale.presenter

import android.app.Activity
import android.os.Looper
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.hotsale.model.CreateIntelligentWaveRequest
import com.tortarel.JustErp.app.wms.erp.hotsale.model.HotSaleWaveInfo
import com.tortarel.JustErp.app.wms.erp.hotsale.ui.ErpHotSaleListActivity
import com.tortarel.JustErp.app.wms.erp.hotsale.view.ErpHotSaleWaveListView
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.small.MVPBasePresenter

class HotSaleWaveListPresenter(mView: ErpHotSaleListActivity) :
    MVPBasePresenter<ErpHotSaleWaveListView>(mView) {

    //记录数据
    private var mData: ArrayList<HotSaleWaveInfo> = arrayListOf()

    private var mThread: Thread? = null

    /**
     * Set by a successful load; a polling thread that starts while it is true does nothing.
     */
    private var isStopThread = false

    // 轮询加载数据的时间间隔（毫秒）
    private var postTime = 2000

    fun onRefresh(mBaseActivity: Activity) {
        loadData(mBaseActivity)
    }

    fun search(key: String) {
        if (mView == null) {
            return
        }
        // Keeps only entries whose display type is non-empty and exactly equals key, so a key that
        // matches none gives an empty list.
        var newData: ArrayList<HotSaleWaveInfo> = arrayListOf()
        for (element in mData) {
            if (StringUtil.isNotEmpty(element.WaveTypeDisPlay) && StringUtil.equals(
                    element.WaveTypeDisPlay,
                    key
                )
            ) {
                newData.add(element)
            }
        }
        mView?.updateList(true, "", newData)
    }

    fun loadData(mBaseActivity: Activity) {
        if (mView == null) {
            return
        }
        val datas = ArrayList<Any>()
        JustRequestUtil.post(
            mView?.context,
            "/app/wms/Wave/IntelligenceWave.aspx",
            "LoadSimulationData",
            datas,
            object : RequestCallBack<ArrayList<HotSaleWaveInfo>>() {
                override fun onSuccess(data: ArrayList<HotSaleWaveInfo>, msg: String?) {
                    try {
                        // 更新成功后 停止轮询线程
                        isStopThread = true
                        //记录数据并更新列表
                        mData.clear()
                        mData.addAll(data)
                        mView?.updateList(true, "", mData)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        mView?.showError(e.message, 4)
                    }
                }

                override fun onFailure(errcode: Int, errmsg: String?) {
                    // Only this exact error text starts polling; every other failure is shown to
                    // the view.
                    if (StringUtil.equals(errmsg, "ReturnValue为空，数据非法")) {
                        isStopThread = false
                        // Each retry is a new thread. It sleeps postTime (2000 ms, so about two
                        // seconds), then calls loadData again unless the activity is finishing,
                        // and that call may start the next thread.
                        mThread = Thread {
                            if (!isStopThread) {
                                try {
                                    Looper.prepare()
                                    //2s 轮询一次数据
                                    Thread.sleep(postTime.toLong())
                                    // Skipping the reload once the activity is finishing ends the
                                    // retry chain.
                                    if (!mBaseActivity.isFinishing) {
                                        loadData(mBaseActivity)
                                    }
                                    Looper.myLooper()?.quitSafely()
                                    Looper.loop()
                                } catch (e: InterruptedException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        mThread!!.start()
                    } else {
                        mView?.showError(errmsg, 3)
                    }
                }
            })
    }

    /**
     * 创建智能波次
     * */
    fun createWave(
        mBaseActivity: Activity,
        request: CreateIntelligentWaveRequest,
        waveId: String
    ) {
        if (mView == null) {
            return
        }

        val datas = ArrayList<Any>()
        // The whole request becomes one JSON string, the only entry in the argument list.
        datas.add(JSONObject.toJSONString(request))
        JustRequestUtil.post(
            mBaseActivity,
            "/app/wms/Wave/IntelligenceWave.aspx",
            "CreateIntelligentWave",
            datas,
            object : RequestCallBack<String?>() {
                override fun onSuccess(data: String?, msg: String?) {
                    try {
                        // A null result means no wave id came back, so an error is shown instead
                        // of calling createWave.
                        if (data!=null) {
                            mView?.createWave(true, "", data)
                        } else {
                            mView?.showError("批次号为空，请重新刷新列表", 2)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        mView?.showError(e.message, 4)
                    }
                }

                override fun onFailure(errcode: Int, errmsg: String?) {
                    mView?.showError(errmsg, 2)
                }
            })
    }
}
