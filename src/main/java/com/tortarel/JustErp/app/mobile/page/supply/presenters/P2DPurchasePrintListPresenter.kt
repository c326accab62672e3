/*
 * Sends one list request to the LoadP2dSkuSnPrintBatch web API, wrapping the search bean and the
 * caller's page object, and reports back through P2DPurchasePrintListView. onSuccess passes data
 * on only when the response succeeded and has rows; anything else is handed to onFailure, which
 * shows the server message or a fallback text and then reports -1. Both callbacks first check
 * isViewDisable, so nothing reaches a view whose activity is finishing.
 */
package com.tortarel.JustErp.app.mobile.page.supply.presenters

import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.page.supply.activity.P2DPurchasePrintListActivity
import com.tortarel.JustErp.app.mobile.page.supply.bean.request.P2DPurchasePrintListReqBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchasePrintListRespBean
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.constant.WebApiPath
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import com.tortarel.common_http.listener.DataListListener
import com.tortarel.common_http.model.base.BaseListResponse

/**
 * Presenter for the labels of one print batch: loads them a page at a time. The view gets status
 * 0 with data on success, or -1 with null after an error message has been shown.
 */
class P2DPurchasePrintListPresenter(mView: P2DPurchasePrintListActivity) :
    MVPBasePresenter<P2DPurchasePrintListPresenter.P2DPurchasePrintListView>(mView) {

    /**
     * Beyond IView, the view supplies its activity for the finishing check and receives each load
     * result through onDataLoad.
     */
    interface P2DPurchasePrintListView : IView {
        fun getActivity(): MobileBaseActivity;
        fun onDataLoad(status: Int, list: List<P2DPurchasePrintListRespBean>?)
    }

    /**
     * 加载打印批次标签
     */
    public fun loadData(searchModel: P2DPurchasePrintListReqBean, pageBean: BaseReqBean.PageBean) {
        // The page object is passed as given, so the page number sent is whatever the caller set
        // just before this call.
        JustRequestUtil.postWebapiList(mView.context,
            WebApiPath.WmsApi_PDAP2DSkuSn_LoadP2dSkuSnPrintBatch,
            BaseReqBean(searchModel, pageBean),
            object :
                DataListListener<P2DPurchasePrintListRespBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseListResponse<P2DPurchasePrintListRespBean>
                ) {
                    if (isViewDisable()) {
                        return
                    }
                    // A successful reply with no rows also goes to onFailure. The view then gets
                    // -1 and shows an error, so an empty later page counts as a failed one.
                    if (response.isSuccess && response.hasData()) {
                        mView.onDataLoad(0, response.data)
                        return;
                    }
                    onFailure(eventId, response)
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseListResponse<P2DPurchasePrintListRespBean>
                ) {
                    if (isViewDisable()) {
                        return
                    }
                    // A blank server message is replaced by a fixed fallback text; the error is
                    // always shown at level 3.
                    mView.showError(
                        if (StringUtil.isEmpty(response.msg)) "数据异常，请稍后再试" else response.msg, 3
                    )
                    mView.onDataLoad(-1, null)
                }

            })
    }

    private fun isViewDisable(): Boolean {
        // True when the view is gone or its activity is finishing, so late replies are dropped
        // instead of updating a closed screen.
        if (mView == null || mView!!.getActivity().isFinishing) {
            return true
        }
        return false
    }
}
