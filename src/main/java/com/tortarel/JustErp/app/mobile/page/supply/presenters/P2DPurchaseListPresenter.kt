/*
 * Drives a print list screen. It loads the SKUs to print, the print sort options and the list of
 * print batches, and it creates a new print batch from the selected SKUs. Each of the four
 * requests goes through JustRequestUtil with its own numeric event id and its own view callback.
 * Every listener follows one pattern. A successful, non-empty reply reaches the view with status
 * 0. Anything else falls through to onFailure, which shows the server message or a fixed fallback
 * and then reports -1 with null. All callbacks are skipped once the view's activity is finishing.
 * createPrintWave takes its sort, time window and supplier filter from the same search bean that
 * loadData uses.
 */
package com.tortarel.JustErp.app.mobile.page.supply.presenters

import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.page.supply.activity.P2DPurchaseListActivity
import com.tortarel.JustErp.app.mobile.page.supply.bean.request.P2DPurchaseListReqBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.request.P2DPurchasePrintReqBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchaseListBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchasePrintWaveBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchaseSortBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.PrintWaveResp
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.common_http.listener.DataListListener
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseListResponse
import com.tortarel.common_http.model.base.BaseResponse

import net.jaltador.small.Small

import org.json.JSONObject

class P2DPurchaseListPresenter(mView: P2DPurchaseListActivity) :
    MVPBasePresenter<P2DPurchaseListPresenter.P2DPurchaseListView>(mView) {


    private var isShrink = false;

    /**
     * View contract. Each method receives 0 with the data on success, or -1 with null after an
     * error has been shown.
     */
    interface P2DPurchaseListView : IView {
        fun getActivity(): MobileBaseActivity;
        fun onDataLoad(status: Int, list: List<P2DPurchaseListBean>?);
        fun onPrintSortLoad(status: Int, bean: List<P2DPurchaseSortBean>?)
        fun onTodayPrintWaveLoad(status: Int, list: List<P2DPurchasePrintWaveBean>?)
        fun onCreatePrintWaveLoad(status: Int, bean: PrintWaveResp?)
    }

    /**
     * Only stores the flag; nothing else in this class reads it.
     */
    fun setShrink(isShrink: Boolean) {
        this.isShrink = isShrink;
    }


    /**
     * 加载商品列表
     */
    public fun loadData(searchModel: P2DPurchaseListReqBean) {
        JustRequestUtil.postWebapiList(mView.context, 100302,
            "/webapi/WmsApi/PDAP2DSkuSn/LoadPrintSkuSn",
            searchModel.requestData(), object :
                DataListListener<P2DPurchaseListBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseListResponse<P2DPurchaseListBean>
                ) {
                    // Ignores replies arriving after the view is gone or its activity is
                    // finishing.
                    if (isViewDisable()) {
                        return
                    }
                    // An empty but successful list is routed to onFailure, so the view sees -1 and
                    // an error rather than an empty list.
                    if (response.isSuccess && response.hasData()) {
                        mView.onDataLoad(0, response.data)
                        return;
                    }
                    onFailure(eventId, response)
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseListResponse<P2DPurchaseListBean>
                ) {
                    if (isViewDisable()) {
                        return
                    }
                    // When the server sent no msg, a fixed "data error, please try again later"
                    // text is used instead.
                    mView.showError(
                        if (StringUtil.isEmpty(response.msg)) "数据异常，请稍后再试" else response.msg, 3
                    )
                    mView.onDataLoad(-1, null)
                }


            })
    }


    /**
     * 加载打印排序方式
     */
    public fun loadPrintSort() {
        // Uses Small.getContext() instead of the view's context, and posts an empty JSON object as
        // the body.
        JustRequestUtil.postWebapiList(Small.getContext(), 10031,
            "/webapi/WmsApi/PDAP2DSkuSn/LoadPrintSortEnum", JSONObject(), object :
                DataListListener<P2DPurchaseSortBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseListResponse<P2DPurchaseSortBean>
                ) {
                    if (isViewDisable()) {
                        return
                    }
                    // The sort list reaches the view only when it is non-empty; otherwise the
                    // failure path runs.
                    if (response.isSuccess && response.hasData()) {
                        mView.onPrintSortLoad(0, response.data)
                        return;
                    }
                    onFailure(eventId, response)
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseListResponse<P2DPurchaseSortBean>
                ) {
                    if (isViewDisable()) {
                        return
                    }
                    mView.showError(
                        if (StringUtil.isEmpty(response.msg)) "数据异常，请稍后再试" else response.msg, 3
                    )
                    mView.onPrintSortLoad(-1, null)
                }


            })
    }

    /**
     * 创建打印波次
     */
    public fun createPrintWave(
        skuList: List<P2DPurchaseListBean.P2DSkuInfo>,
        searchBin: P2DPurchaseListReqBean
    ) {
        // Stops before any request when no SKU is selected, so the server never gets an empty
        // batch.
        if (CommonUtil.isEmptyList(skuList)) {
            mView.showError("请选择需打印的商品", 1)
            return
        }
        var bean = P2DPurchasePrintReqBean()
        // The sort order chosen in the search bean travels with the batch request.
        bean.printSort = searchBin.printSort
        bean.skuQty = ArrayList()
        // Every selected row is added as is. Its localPrintNum is copied whatever its value, so
        // the request has as many entries as skuList.
        for (info in skuList) {
            val qty = P2DPurchasePrintReqBean.SkuQty()
            qty.skuId = info.skuId
            qty.qty = info.localPrintNum
            qty.supplierId = info.supplierId
            bean.skuQty.add(qty)
        }
        // Time window and supplier filter match the search that produced the list; the end time
        // goes through requestEndTime().
        bean.startTime = searchBin.startTime
        bean.endTime = searchBin.requestEndTime()
        bean.supplierIds = searchBin.supplierIds
        // The request bean is passed as it is, not wrapped in BaseReqBean as in the check
        // presenter.
        JustRequestUtil.postWebapi(mView.context, 10032,
            "/webapi/WmsApi/PDAP2DSkuSn/CreatePrintBatchSkuSn",
            bean,
            object : DataListener<PrintWaveResp?>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<PrintWaveResp?>
                ) {
                    if (isViewDisable()) {
                        return
                    }
                    // The response type is nullable, so hasData() is the check that keeps a null
                    // batch from reaching the view with status 0.
                    if (response.isSuccess && response.hasData()) {
                        mView.onCreatePrintWaveLoad(0, response.data)
                        return;
                    }
                    onFailure(eventId, response)
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<PrintWaveResp?>
                ) {
                    if (isViewDisable()) {
                        return
                    }
                    // Same message fallback as the other failure handlers.
                    mView.showError(
                        if (StringUtil.isEmpty(response.msg)) "数据异常，请稍后再试" else response.msg, 3
                    )
                    mView.onCreatePrintWaveLoad(-1, null)
                }


            })
    }

    /**
     *
     * 打印波次列表
     */
    public fun loadPrintWaveList() {
        JustRequestUtil.postWebapiList(mView.context, 10033,
            "/webapi/WmsApi/PDAP2DSkuSn/LoadPrintBatchList",
            JSONObject(),
            object : DataListListener<P2DPurchasePrintWaveBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseListResponse<P2DPurchasePrintWaveBean>
                ) {
                    if (isViewDisable()) {
                        return
                    }
                    // An empty batch list is reported as a failure, not as an empty result.
                    if (response.isSuccess && response.hasData()) {
                        mView.onTodayPrintWaveLoad(0, response.data)
                        return;
                    }
                    onFailure(eventId, response)
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseListResponse<P2DPurchasePrintWaveBean>
                ) {
                    if (isViewDisable()) {
                        return
                    }
                    mView.showError(
                        if (StringUtil.isEmpty(response.msg)) "数据异常，请稍后再试" else response.msg, 3
                    )
                    mView.onTodayPrintWaveLoad(-1, null)
                }

            })
    }

    /**
     * True when the view is null or its activity is finishing. Each listener checks it first.
     */
    private fun isViewDisable(): Boolean {
        if (mView == null || mView!!.getActivity().isFinishing) {
            return true
        }
        return false
    }
}
