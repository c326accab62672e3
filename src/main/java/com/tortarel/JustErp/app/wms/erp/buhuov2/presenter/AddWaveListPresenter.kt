/*
 * Loads pages of waves from the server, keeps them in memory and filters them locally by text.
 * onRefresh resets the paging cursor and onLoadMore keeps it; both then call loadData, which posts
 * a request carrying lastWaveId. On success the cursor moves to the last item's key and the items
 * are appended to mData. search and clearSearch only read mData and never call the network, so
 * they show nothing until a page has loaded.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.presenter

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.WaveListItemBean
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveListModel
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import java.net.URLEncoder

class AddWaveListPresenter(mView: AddWaveListPresenter.IWaveListView) :
    MVPBasePresenter<AddWaveListPresenter.IWaveListView>(mView) {
    companion object {
        private const val PAGE_SIZE = 20
    }

    /**
     * This is the paging cursor, and an empty value marks a refresh. It is built from the last
     * item of a page, so wave_id "W7" with content "abc" gives "W7abc".
     */
    private var lastWaveId = ""
    /**
     * Holds the rows from every page since the last refresh and is passed straight to the view.
     */
    private val mData: MutableList<WaveListItemBean> = ArrayList()

    interface IWaveListView : IView {
        fun updateList(success: Boolean, msg: String?, data: List<WaveListItemBean>?)
    }

    fun onRefresh() {
        lastWaveId = ""
        loadData()
    }

    fun onLoadMore() {
        loadData()
    }

    fun clearSearch() {
        //如果关键字是空，说明是 清除搜索，则显示全部数据
        mView?.updateList(true, "", mData)
    }

    //如果是正在选择，则显示目前已经搜索的结果，如果是清空关键字搜索，则显示全部数据
    fun search(key: String) {
        if (mView == null) {
            return
        }
        val filterData: MutableList<WaveListItemBean> = ArrayList()
        for (item in mData) {
            // The match is a case-sensitive substring test. Items with empty content never match.
            if (StringUtil.isNotEmpty(item.content) && item.content.contains(key)) {
                filterData.add(item)
            }
        }
        mView?.updateList(true, "", filterData)
    }

    fun loadData() {
        if (mView == null) {
            return
        }
        val params: MutableList<Any> = ArrayList()
        val model = WaveListModel()
        // Every request uses the same fixed fields; only the cursor set below changes between
        // calls.
        model.setWave_id("0")
        model.setPageSize(PAGE_SIZE)
        model.setWavetype("8")
        model.setPager_pick(false)
        model.setLast_wave_key(lastWaveId)
        params.add(JSONObject.toJSONString(model))
        JustRequestUtil.post(
            mView?.context,
            "/app/wms/wave/pickwave.aspx?step=" + URLEncoder.encode("拣货"),
            "LoadWavesForPageNew",
            params,
            object : RequestCallBack<ArrayList<WaveListItemBean>>() {

                override fun onSuccess(result: ArrayList<WaveListItemBean>, msg: String?) {
                    try {
                        // On an empty page the cursor stays the same, so the next load-more asks
                        // for the same position again.
                        var tempKey = lastWaveId
                        if (!result.isEmpty()) {
                            val last = result.last()
                            tempKey = last.wave_id + last.content
                        }
                        // This checks the cursor from before this response, so only a refresh
                        // replaces the list; a later page is appended. A refresh that returns no
                        // rows leaves the list empty.
                        if (StringUtil.isEmpty(lastWaveId)) {
                            mData.clear()
                        }
                        lastWaveId = tempKey
                        mData.addAll(result)
                        mView?.updateList(true, "", mData)
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                        // Exceptions in the success handler are sent to showError and are not
                        // thrown on.
                        mView?.showError(throwable.message, 4)
                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String?) {
                    mView?.showError(errorMsg, 3)
                }
            })
    }

}
