/*
 * Holds the state of a distribution report order in one shared instance: the cached suppliers, the
 * SKU list and the chosen supplier. getSupplierList fetches suppliers through StallDataManager,
 * replaces the cache on success and then forwards the result to the caller. getSupplierModelById
 * searches only that cache, so it returns null for every id until a fetch has filled it. clearData
 * resets the SKUs and the chosen supplier but keeps the cached suppliers.
 */
package com.tortarel.JustErp.app.stalls.refactor.manager;

import com.tortarel.JustErp.app.stalls.refactor.model.NewSupplierModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SupplierModel;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.model.BillSkuInfo;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 分销报货开单控制器，负责管理状态数据
 */
public class DrpReportController {

    /**
     * Monitor used only while the singleton is being created.
     */
    private final static String LOCK = "LOCK";
    private static DrpReportController drpReportController;


    /**
     * 供应商集合
     */
    public List<SupplierModel> supplierModelList = new ArrayList<>();
    /**
     * 货品信息集合
     */
    public List<BillSkuInfo> skuList = new LinkedList<>();

    /**
     * 用户选中的供应商
     */
    public SupplierModel choiceSupplierModel;


    /**
     * Double-checked creation: the second null check inside the lock stops a thread that waited on
     * the lock from creating a second instance.
     */
    public static DrpReportController getInstance() {
        if (drpReportController == null) {
            synchronized (LOCK) {
                if (drpReportController == null) {
                    drpReportController = new DrpReportController();
                }
            }
        }
        return drpReportController;
    }


    public void clearData() {
        skuList.clear();
        choiceSupplierModel = null;
    }


    public void getSupplierList(final BaseActivity mBaseActivity, final RequestCallBack<NewSupplierModel> callback) {

        StallDataManager.getSupplierList(mBaseActivity, new RequestCallBack<NewSupplierModel>() {
            @Override
            public void onSuccess(NewSupplierModel newSupplierModel, String msg) {
                // Clearing before addAll replaces the list rather than appending to it, so
                // repeated fetches do not duplicate suppliers. The cache is updated before the
                // caller's callback runs, so the caller already sees the new list.
                supplierModelList.clear();
                supplierModelList.addAll(newSupplierModel.data);
                callback.onSuccess(newSupplierModel, msg);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                callback.onFailure(errorCode, msg);
            }
        });
    }


    public SupplierModel getSupplierModelById(String supplierId) {
        for (SupplierModel supplierModel : supplierModelList) {
            // Returns the first supplier whose value equals the id; a null id matches none and
            // gives null.
            if (supplierModel.value.equals(supplierId)) {
                return supplierModel;
            }
        }
        return null;
    }
}
