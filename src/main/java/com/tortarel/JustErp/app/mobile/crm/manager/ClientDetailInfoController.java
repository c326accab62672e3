/*
 * Loads and keeps the option data for the customer create and edit screens: customer sources,
 * purchasable product categories and regions. getAllOptionsList runs the three requests one after
 * another, each starting only inside the previous one's success callback, and appends each result
 * to a public list. The caller's callback is told of success only after all three have arrived,
 * and is told of the first failure, after which no further request is sent.
 */
package com.tortarel.JustErp.app.mobile.crm.manager;

import android.app.Activity;

import com.tortarel.JustErp.app.mobile.crm.model.CustomerSourceModel;
import com.tortarel.JustErp.app.mobile.crm.model.ProductCategoryModel;
import com.tortarel.JustErp.app.mobile.crm.model.RegionModel;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户新建和编辑界面下拉菜单数据维护类
 */

public class ClientDetailInfoController {

    public ArrayList<ProductCategoryModel> productCategoryModelList; //可购产品（事业部）数据
    public List<RegionModel> regionModelList;  //区部数据
    public List<CustomerSourceModel> customerSourceModelList;  //客户来源数据
    /**
     * The lists start empty, never null, so callers can read them before loading finishes.
     */
    public ClientDetailInfoController() {
        productCategoryModelList = new ArrayList<>();
        regionModelList = new ArrayList<>();
        customerSourceModelList = new ArrayList<>();
    }

    /**
     * 依次获取客户来源、可购产品、区部数据，全部成功后回调
     */
    public void getAllOptionsList(final Activity activity, String buyerId, final RequestCallBack callBack) {
        // Order is source, then product category, then region; the chain means the three requests
        // never overlap.
        ClientDataApiManager.getCustomerSourceCodeMap(activity, buyerId, new RequestCallBack<List<CustomerSourceModel>>() {
            @Override
            public void onSuccess(List<CustomerSourceModel> customerSourceModels, String msg) {
                // Results are appended to the existing list and nothing here clears it, so a
                // second call adds the items again.
                customerSourceModelList.addAll(customerSourceModels);

                ClientDataApiManager.getProductCategory(activity, new RequestCallBack<List<ProductCategoryModel>>() {
                    @Override
                    public void onSuccess(List<ProductCategoryModel> productCategoryModels, String msg) {
                        productCategoryModelList.addAll(productCategoryModels);
                        ClientDataApiManager.getRegionList(activity, new RequestCallBack<List<RegionModel>>() {
                            @Override
                            public void onSuccess(List<RegionModel> regionModels, String msg) {
                                regionModelList.addAll(regionModels);
                                // The caller gets a new plain Object, not the data; the loaded
                                // values are read from the three public lists.
                                callBack.onSuccess(new Object(), msg);
                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                // Any failure ends the chain at that step and passes the error
                                // code and message on unchanged.
                                callBack.onFailure(errorCode, msg);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        callBack.onFailure(errorCode, msg);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                callBack.onFailure(errorCode, msg);
            }
        });
    }


}
