/*
 * Loads waves from the server one page at a time, keeps every page received so far, and filters
 * them locally for search. The lastWaveId cursor ties the calls together: onRefresh empties it,
 * and an empty cursor makes the next successful response replace the stored list instead of
 * extending it. Each success sends the whole accumulated list to the view through updateList.
 * Failures go to showError with level 3, and exceptions thrown while handling a response go to
 * showError with level 4.
 */
package com.tortarel.JustErp.app.wms.erp.buhuo.presenter

import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.app.wms.erp.buhuo.model.WaveListItemBean
import com.tortarel.JustErp.app.wms.erp.wave.model.WaveListModel
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import java.net.URLEncoder

class AddWaveListPresenter(mView: AddWaveListPresenter.IWaveListView) : MVPBasePresenter<AddWaveListPresenter.IWaveListView>(mView) {
    /**
     * Every wave received since the last refresh; search and clearSearch read this list without a
     * new request.
     */
    private val mData = ArrayList<WaveListItemBean>()
    /**
     * Paging cursor built from the last item of the latest page; an empty value means the next
     * response starts a fresh list.
     */
    private var lastWaveId = ""

    fun onRefresh() {
        lastWaveId = ""
        loadData()
    }

    fun onLoadMore() {
        loadData()
    }

    fun clearSearch() {
        // Shows the full unfiltered list again.
        mView?.updateList(true, "", mData)
    }

    fun search(key : String) {
        val view = mView ?: return

        val data = mutableListOf<WaveListItemBean>()
        mData.forEach {
            // Case-sensitive substring match. Items with empty content are never shown, and an
            // empty key matches every other item.
            if (StringUtil.isNotEmpty(it.content) && it.content.contains(key)) {
                data.add(it)
            }
        }

        view.updateList(true, "", data)
    }

    fun loadData() {
        if (mView == null) return

        val jsonArray : ArrayList<Any> = ArrayList()
        val wave = WaveListModel()
        wave.wave_id = "0"
        wave.pageSize = PAGE_SIZE
        wave.wavetype = "8"
        wave.pager_pick = false
        // The cursor tells the server where the next page starts.
        wave.last_wave_key = lastWaveId
        // The model is serialized to one JSON string and sent as the only element of the argument
        // array.
        jsonArray.add(JSONObject.toJSONString(wave))

        val api = "/app/wms/wave/pickwave.aspx?step=" + URLEncoder.encode("拣货")
        val cmd = "LoadWavesForPageNew"
        JustRequestUtil.post(mView?.context, api, cmd, jsonArray, object : RequestCallBack<ArrayList<WaveListItemBean>>(){
            override fun onSuccess(list: ArrayList<WaveListItemBean>, msg: String?) {
                try {
                    // For a last item with wave_id "15" and content "A", the key is "15A". An
                    // empty page keeps the old cursor, so a later load-more repeats the same
                    // request.
                    val last_wave_key = if (list.isNotEmpty()) {
                        val last = list[list.lastIndex]
                        "${last.wave_id}${last.content}"
                    } else {
                        lastWaveId
                    }

                    // This is checked before the cursor changes, so only the first page after a
                    // refresh clears mData.
                    if (StringUtil.isEmpty(lastWaveId)) {
                        mData.clear()
                    }

                    lastWaveId = last_wave_key
                    mData.addAll(list)

                    // The live mData list is passed to the view, not a copy.
                    mView?.updateList(true, "", mData)
                } catch (e : Throwable) {
                    e.printStackTrace()
                    mView?.showError(e.message, 4)
                }
            }

            override fun onFailure(code: Int, msg: String?) {
                mView?.showError(msg, 3)
            }

        })
    }

    interface IWaveListView : IView {
        fun updateList(success : Boolean, msg: String, data : List<WaveListItemBean>)
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
