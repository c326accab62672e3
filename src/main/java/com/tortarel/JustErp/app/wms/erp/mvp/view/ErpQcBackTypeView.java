/*
 * Declares the callbacks a presenter uses to report QC return-to-stock results to its screen. SKU,
 * quantity and order lookups each report a type code plus a message, alongside count updates, a
 * reset, a flagged status message and a list-and-count refresh.
 */
package com.tortarel.JustErp.app.wms.erp.mvp.view;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.small.IView;

import java.util.List;

/**
 * desc   : Erp（质检退货入库-获取数据）
 */

public interface ErpQcBackTypeView extends IView {

    void notifyCount(String value);

    void reSet();

    void onQcSkuLoaded(int type, String msg, String skuSum, String skuId, String _itemName);

    void onQcQtyLoaded(int type, String msg, String skuId, String batchId, String expressId);

    void onQcOrderLoaded(int type, String msg, String value);

    void setMsg(String value, boolean flag);

    void notifyListViewAndCount(List<SkuInfo> mListSkuInfo,String cnt);

    ErpBaseActivity getActivity();
}
