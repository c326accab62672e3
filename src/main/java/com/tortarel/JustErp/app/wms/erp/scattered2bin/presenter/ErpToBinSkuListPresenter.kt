/*
 * Loads the items of one wave for scattered-to-bin put-away, keeps the last loaded list, and lets
 * the view filter it by SKU id. loadData posts LoadWaveItemList with the wave id. If no item still
 * has Qty above PickedQty, it calls closeTask, which posts CloseScatteredToBinTask and tells the
 * view to close; otherwise it hands the list to the view. filterData works on the stored list, so
 * it yields nothing until a load has shown items. Both requests and all their callbacks check
 * isViewDisable first, so nothing reaches a missing or finishing activity.
 */
package com.tortarel.JustErp.app.wms.erp.scattered2bin.presenter

import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.app.wms.ErpBaseActivity
import com.tortarel.JustErp.app.wms.R
import com.tortarel.JustErp.app.wms.erp.scattered2bin.model.ToBinSkuListBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.JustErp.lib.small.MVPBasePresenter

import java.util.Locale

class ErpToBinSkuListPresenter(
        view: ErpToBinSkuListPresenter.ErpToBinSkuListView,
        val mWaveId: String
) : MVPBasePresenter<ErpToBinSkuListPresenter.ErpToBinSkuListView>(view) {

    /**
     * Replaced only when a load returns items still to shelve. It is kept unchanged on failure, so
     * the view still receives the old rows.
     */
    private val mSkuList = ArrayList<ToBinSkuListBean>()

    /**
     * 获取商品列表
     */
    fun loadData() {
        if (isViewDisable) {
            return
        }

        // The request parameters are a one-element list holding the wave id.
        val requestParams: MutableList<Any> = ArrayList()
        requestParams.add(mWaveId)
        JustRequestUtil.post(
                mView.context,
                "/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true",
                "LoadWaveItemList",
                requestParams,
                object : RequestCallBack<Any>() {
                    override fun onSuccess(o: Any?, msg: String?) {
                        if (isViewDisable) {
                            return
                        }
                        try {
                            // Any parse error falls into the catch below, which reports status -1
                            // with the generic error text and the unchanged old list.
                            val listData: MutableList<ToBinSkuListBean> =
                                    JSON.parseArray(o.toString(), ToBinSkuListBean::class.java)
                            // An empty result also counts as all on shelves, so an empty wave is
                            // closed instead of shown.
                            if (isAllOnShelves(listData)) {
                                closeTask()
                            } else {
                                mSkuList.clear()
                                mSkuList.addAll(listData)
                                mView.onDateLoaded(mSkuList, 0, "")
                            }
                        } catch (t: Throwable) {
                            mView.onDateLoaded(mSkuList, -1, mView.getActivity().getString(R.string.error_msg))
                            t.printStackTrace()
                        }
                    }

                    override fun onFailure(code: Int, msg: String) {
                        if (isViewDisable) {
                            return
                        }
                        // A server or network failure passes the server's message along with the
                        // previous list.
                        mView.onDateLoaded(mSkuList, -1, msg)
                    }
                }
        )
    }

    /**
     * 任务完成
     */
    fun closeTask() {
        if (isViewDisable) {
            return
        }

        val params: MutableList<Any> = ArrayList()
        params.add(mWaveId)
        JustRequestUtil.post(
                mView.context,
                "/app/wms/ToBin/ScatteredToBin.aspx#isAllowReturnValue=true",
                "CloseScatteredToBinTask",
                params,
                object : RequestCallBack<Any>() {
                    override fun onSuccess(o: Any?, msg: String?) {
                        if (isViewDisable) {
                            return
                        }
                        mView.closeTask()
                    }

                    override fun onFailure(code: Int, msg: String) {
                        if (isViewDisable) {
                            return
                        }
                        // On failure the view shows the message and stays open.
                        mView.showError(msg, 3)
                    }
                }
        )
    }


    /**
     * 根据条件过滤数据
     * @param msg String
     */
    fun filterData(msg: String?) {
        // A new list is built on each call, always from mSkuList and never from the previous
        // filter result, so widening the query brings rows back.
        val listData: ArrayList<ToBinSkuListBean> = ArrayList()
        for (bean in mSkuList) {
            bean.SkuId ?: continue
            // This is a case-insensitive substring match on SkuId: "ab" matches "XAB12". A null or
            // empty query keeps every item that has a SkuId, and items with a null SkuId never
            // appear.
            if (bean.SkuId.lowercase(Locale.getDefault()).contains((msg?:"").lowercase(Locale.getDefault()))) {
                listData.add(bean)
            }
        }
        mView.onDateFilter(listData)
    }

    /**
     * 是否已经全部上架
     * @param listData List<ToBinSkuListBean>?
     * @return Boolean
     */
    private fun isAllOnShelves(listData: List<ToBinSkuListBean>?): Boolean {
        var allOnShelves = true
        listData?.let {
            for (bean in listData) {
                // The loop stops at the first item whose Qty exceeds PickedQty; items picked
                // beyond their Qty count as done. A null list returns true.
                if (bean.Qty.compareTo(bean.PickedQty) > 0) {
                    allOnShelves = false
                    break
                }
            }
        }
        return allOnShelves
    }

    interface ErpToBinSkuListView : IView {
        fun onDateFilter(list: ArrayList<ToBinSkuListBean>)

        /**
         * Status 0 with an empty message means success; -1 carries the error text.
         */
        fun onDateLoaded(list: ArrayList<ToBinSkuListBean>, status: Int, errorMsg: String)

        fun getActivity(): ErpBaseActivity

        fun closeTask()
    }

    /**
     * view 是否处于 disable 状态
     *
     * @return boolean
     */
    private val isViewDisable: Boolean
        get() = mView?.getActivity() == null || mView.getActivity().isFinishing

}
