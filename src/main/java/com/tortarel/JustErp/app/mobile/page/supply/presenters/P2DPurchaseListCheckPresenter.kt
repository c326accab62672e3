/*
 * Drives a count-check screen: it loads SKU arrival counts one page at a time and submits the
 * counts the user entered, reporting each result to the view. Both requests go through
 * JustRequestUtil with anonymous listeners. Each onSuccess sends a reply that failed or came back
 * empty on to its own onFailure. That way the view gets one callback with status 0 and data, or
 * status -1 and null, unless its activity is finishing. submitCheck builds its request from the
 * ticked rows and the same search bean that the list was loaded with.
 */
package com.tortarel.JustErp.app.mobile.page.supply.presenters

import com.tortarel.JustErp.app.mobile.MobileBaseActivity
import com.tortarel.JustErp.app.mobile.page.supply.activity.P2DPurchaseListCheckActivity
import com.tortarel.JustErp.app.mobile.page.supply.bean.request.P2DPurchaseCheckReqBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.request.P2DPurchaseListCheckReqBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchaseCheckRespBean
import com.tortarel.JustErp.app.mobile.page.supply.bean.response.P2DPurchaseListBean
import com.tortarel.JustErp.common.util.StringUtil
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil
import com.tortarel.JustErp.lib.small.IView
import com.tortarel.JustErp.lib.small.MVPBasePresenter
import com.tortarel.JustErp.lib.utils.CommonUtil
import com.tortarel.common_http.listener.DataListListener
import com.tortarel.common_http.listener.DataListener
import com.tortarel.common_http.model.base.BaseListResponse
import com.tortarel.common_http.model.base.BaseResponse

class P2DPurchaseListCheckPresenter(mView: P2DPurchaseListCheckActivity) :
    MVPBasePresenter<P2DPurchaseListCheckPresenter.P2DPurchaseCheckView>(mView) {

    /**
     * View contract: status 0 comes with the server list, and -1 comes with null after the error
     * has already been shown.
     */
    interface P2DPurchaseCheckView : IView {
        fun getActivity(): MobileBaseActivity;
        fun onDataLoad(status: Int, list: List<P2DPurchaseListBean.P2DSkuInfo>?)
        fun onSubmitCheckLoad(status: Int, list: List<P2DPurchaseListBean.P2DSkuInfo>?)
    }

    /**
     * 加载商品列表
     */
    public fun loadData(searchModel: P2DPurchaseListCheckReqBean, pageBean: BaseReqBean.PageBean) {
        // Wraps the search fields and the paging into one BaseReqBean posted to the arrive-count
        // endpoint.
        JustRequestUtil.postWebapiList(mView.context,
            "/webapi/WmsApi/PDAP2DSkuSn/LoadArriveCount",
            BaseReqBean(searchModel.requestData(), pageBean),
            object :
                DataListListener<P2DPurchaseListBean.P2DSkuInfo>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseListResponse<P2DPurchaseListBean.P2DSkuInfo>
                ) {
                    // Drops the reply once the view is gone or its activity is finishing, so no UI
                    // is touched after the screen closes.
                    if (isViewDisable()) {
                        return
                    }
                    // A successful reply with no rows counts as a failure. It goes to onFailure,
                    // which shows the server message or the fallback text and reports -1.
                    if (response.isSuccess && response.hasData()) {
                        mView.onDataLoad(0, response.data)
                        return;
                    }
                    onFailure(eventId, response)
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseListResponse<P2DPurchaseListBean.P2DSkuInfo>
                ) {
                    if (isViewDisable()) {
                        return
                    }
                    // When the server sent no msg, a fixed "data error, please try again later"
                    // text is shown instead.
                    mView.showError(
                        if (StringUtil.isEmpty(response.msg)) "数据异常，请稍后再试" else response.msg, 3
                    )
                    mView.onDataLoad(-1, null)
                }


            })
    }

    /**
     * Sends the locally entered check counts for the ticked SKUs. On success the view receives the
     * refreshed rows returned by the server.
     */
    public fun submitCheck(
        skuList: List<P2DPurchaseListBean.P2DSkuInfo>,
        searchBin: P2DPurchaseListCheckReqBean
    ) {
        // With nothing ticked, an error is shown and no request is made.
        if (CommonUtil.isEmptyList(skuList)) {
            mView.showError("请勾选清点的商品", 1)
            return
        }
        var bean = P2DPurchaseCheckReqBean()
        bean.skuQty = ArrayList<P2DPurchaseCheckReqBean.SkuQty>()
        for (info in skuList) {
            // Rows with a count of 0 are skipped. For example, ticked rows with counts 5, 0 and 2
            // produce two SkuQty entries.
            if (info.localCheckNum == 0) {
                continue
            }
            val qty = P2DPurchaseCheckReqBean.SkuQty()
            qty.skuId = info.skuId
            qty.qty = info.localCheckNum
            qty.supplierId = info.supplierId
            bean.skuQty.add(qty)
        }
        // If every ticked row had a count of 0, the list is still empty, so the request is
        // abandoned with its own message.
        if (CommonUtil.isEmptyList(bean.skuQty)) {
            mView.showError("请设置正确的清点数量", 1)
            return
        }
        // Copies the time window and supplier filter of the loaded list. The end time comes from
        // requestEndTime() rather than a raw field.
        bean.startTime = searchBin.startTime
        bean.endTime = searchBin.requestEndTime()
        bean.supplierIds = searchBin.supplierIds

        JustRequestUtil.postWebapi(mView.context,
            "/webapi/WmsApi/PDAP2DSkuSn/AddArriveCount", BaseReqBean(bean),
            object : DataListener<P2DPurchaseCheckRespBean>() {
                override fun onSuccess(
                    eventId: Int,
                    response: BaseResponse<P2DPurchaseCheckRespBean>
                ) {
                    if (isViewDisable()) {
                        return
                    }
                    // Success needs three things: a successful reply, a body, and the body's own
                    // success flag. Only then is refreshData passed on; anything else is handled
                    // as a failure.
                    if (response.isSuccess && response.hasData() && response.data.success) {
                        mView.onSubmitCheckLoad(0, response.data.refreshData)
                        return;
                    }
                    onFailure(eventId, response)
                }

                override fun onFailure(
                    eventId: Int,
                    response: BaseResponse<P2DPurchaseCheckRespBean>
                ) {
                    if (isViewDisable()) {
                        return
                    }
                    mView.showError(
                        if (StringUtil.isEmpty(response.msg)) "数据异常，请稍后再试" else response.msg, 3
                    )
                    mView.onSubmitCheckLoad(-1, null)
                }

            })
    }

    /**
     * True when there is no view or its activity is finishing. Every callback above checks this
     * before touching the view.
     */
    private fun isViewDisable(): Boolean {
        if (mView == null || mView!!.getActivity().isFinishing) {
            return true
        }
        return false
    }
}
