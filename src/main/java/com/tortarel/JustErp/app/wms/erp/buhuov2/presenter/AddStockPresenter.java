/*
 * Connects the replenishment screens to the web API: it builds request bodies, posts them and
 * reports each result back through the view callbacks. The type given at construction becomes
 * addWaveType on every SKU list query and decides whether a sort order is sent. Two query methods
 * post to the same SKU endpoint, one keyed by strategy and stored bins, the other by bin groups
 * and pages. Both share the mSourceData cache and the page size. createWave posts the chosen SKU
 * entries and reports a yes/no result.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.presenter;

import android.app.Activity;
import android.content.Context;

import com.tortarel.JustErp.app.wms.erp.buhuov2.model.AddStockSkuBean;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.request.AddSkuListReqData;
import com.tortarel.JustErp.app.wms.erp.buhuov2.model.request.CreateWaveReqData;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.BaseReqBean;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.small.BaseTaskPresenter;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseListResponse;
import com.tortarel.common_http.model.base.BaseResponse;

import java.util.List;

public class AddStockPresenter extends BaseTaskPresenter {

    /**
     * Rows requested per page by both SKU list queries.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * getContext supplies the context for every request, and the two on-methods receive the
     * results.
     */
    public interface IAddStockView {

        Context getContext();

        Activity getHostActivity();

        void onAddStockDataLoaded(boolean success, String msg, List<AddStockSkuBean> data);

        void onWaveCreated(boolean success, String msg);

    }

    private IAddStockView mView;
    /**
     * Wave type; 0 is the only value for which the caller's sort order is sent.
     */
    private int mType = 0;

    public AddStockPresenter(IAddStockView view, int type) {
        this.mView = view;
        this.mType = type;
    }


    /**
     * Reports success only when the call succeeded, carries data and that data is true. The checks
     * run in that order, so the Boolean is read only after the first two pass; otherwise the
     * server message is passed on.
     */
    public void createWave(CreateWaveReqData data) {
        BaseReqBean<CreateWaveReqData> model = new BaseReqBean<>(data);
        JustRequestUtil.postWebapi(mView.getContext(),
                "/webapi/WmsApi/Wave/CreateAddWavesByFilter",
                model,
                new DataListener<Boolean>() {

                    @Override
                    public void onSuccess(int event, BaseResponse<Boolean> response) {
                        if (response.isSuccess() && response.hasData() && response.data) {
                            mView.onWaveCreated(true, null);
                        } else {
                            mView.onWaveCreated(false, response.msg);
                        }
                    }

                    @Override
                    public void onFailure(int event, BaseResponse<Boolean> model) {
                        mView.onWaveCreated(false, model.msg);
                    }
                });
    }

    /**
     * Queries one page of SKUs for a strategy, with the pick and pack bins read from shared
     * preferences rather than passed in.
     */
    public void loadSkuByStrategyID(String strategyId, String addSkuSort, int pageIndex) {
        AddSkuListReqData data = new AddSkuListReqData();
        data.addWaveType = mType;
        data.addSkuSort = mType == 0 ? addSkuSort : "";
        // The id goes through an int parse before it is sent as text.
        data.strategyID = StringUtil.toInt(strategyId) + "";
        data.bin = JustSP.get().getString(SpConstant.ADD_STOCK_V2_PICK_BIN);
        data.packBin = JustSP.get().getString(SpConstant.ADD_STOCK_V2_PACK_BIN);
        BaseReqBean.PageBean pageBean = new BaseReqBean.PageBean();
        pageBean.currentPage = pageIndex;
        pageBean.pageSize = PAGE_SIZE;

        BaseReqBean<AddSkuListReqData> model = new BaseReqBean<>(data, pageBean);
        JustRequestUtil.postWebapiList(mView.getContext(),
                "/webapi/WmsApi/Wave/GetAddSkus",
                model,
                new DataListListener<AddStockSkuBean>() {
                    @Override
                    public void onSuccess(int eventId, BaseListResponse<AddStockSkuBean> response) {
                        try {
                            if (response.isSuccess()) {
                                // A success replaces the cached list with this page. A non-success
                                // reply hands back the previously cached list instead.
                                mSourceData = response.data;
                                mView.onAddStockDataLoaded(true, null, mSourceData);
                            } else {
                                mView.onAddStockDataLoaded(false, response.msg, mSourceData);
                            }
                        } catch (Throwable e) {
                            mView.onAddStockDataLoaded(false, StringUtil.isEmpty(response.msg) ? "获取数据异常，请稍后再试" : response.msg, null);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseListResponse<AddStockSkuBean> response) {
                        // Transport failures report null data, unlike the non-success branch
                        // above, which returns the cache.
                        mView.onAddStockDataLoaded(false, response.msg, null);
                    }
                });
    }

    /**
     * Last list received by either query; because it is shared, a non-success reply from one query
     * returns the other query's last page.
     */
    private List<AddStockSkuBean> mSourceData;

    /**
     * Same endpoint and callbacks as loadSkuByStrategyID, but filtered by pick and pack bin groups
     * and a page list instead of a strategy and stored bins.
     */
    public void loadAddSkuList(String pickArea, String packArea, String addSkuSort, List<String> pagePacks, int pageIndex) {
        AddSkuListReqData data = new AddSkuListReqData();
        data.addWaveType = mType;
        data.addSkuSort = mType == 0 ? addSkuSort : "";
        data.binGroup = pickArea;
        data.packBinGroup = packArea;
        data.pagePacks = pagePacks;
        BaseReqBean.PageBean pageBean = new BaseReqBean.PageBean();
        pageBean.currentPage = pageIndex;
        pageBean.pageSize = PAGE_SIZE;

        BaseReqBean<AddSkuListReqData> model = new BaseReqBean<>(data, pageBean);
        JustRequestUtil.postWebapiList(mView.getContext(),
                "/webapi/WmsApi/Wave/GetAddSkus",
                model,
                new DataListListener<AddStockSkuBean>() {
                    @Override
                    public void onSuccess(int eventId, BaseListResponse<AddStockSkuBean> response) {
                        try {
                            if (response.isSuccess()) {
                                mSourceData = response.data;
                                mView.onAddStockDataLoaded(true, null, mSourceData);
                            } else {
                                mView.onAddStockDataLoaded(false, response.msg, mSourceData);
                            }
                        } catch (Throwable e) {
                            mView.onAddStockDataLoaded(false, StringUtil.isEmpty(response.msg) ? "获取数据异常，请稍后再试" : response.msg, null);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int eventId, BaseListResponse<AddStockSkuBean> response) {
                        mView.onAddStockDataLoaded(false, response.msg, null);
                    }
                });
    }

}
