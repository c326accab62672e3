/*
 * Declares the callbacks a presenter uses to report checkout-spot results back to its screen: a
 * loaded SKU id, a quantity result flagged as oversold or not, batch and express events by SKU
 * position, a full row refresh, and an unbind notice.
 */
package com.tortarel.JustErp.app.wms.erp.mvp.view;

import com.tortarel.JustErp.app.wms.ErpBaseActivity;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.small.IView;

public interface ErpCheckoutSpotView extends IView {


    void onSkuIdLoad(String skuId);

    void onQtyLoad(boolean isOversold);

    void onBatchIdLoad(int skuPosition);

    void onExpressIdLoad(int skuPosition);

    void onExpressChecked(int skuPosition);

    void updateUI(String skuId, String iId, String skuName, String ioQty, String batchId, String expressName);

    void carrayUnbind(boolean unbind, String skuId);

    boolean needJumpSkuList(SkuInfo skuInfo);

    ErpBaseActivity getActivity();
}
