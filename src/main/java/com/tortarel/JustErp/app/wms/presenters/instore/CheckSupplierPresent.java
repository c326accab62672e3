/*
 * Checks whether an item's supplier matches the supplier of the current receipt. A caller turns
 * checking on with checkSupplier and records the expected supplier and the SKU with setCode. Each
 * checkGoods call then compares against those last stored values and reports a mismatch over
 * EventBus.
 */
package com.tortarel.JustErp.app.wms.presenters.instore;

import android.text.TextUtils;

import com.tortarel.JustErp.app.wms.model.EventBusMsgModel;

import org.greenrobot.eventbus.EventBus;

public final class CheckSupplierPresent {

    private boolean isCheck;
    private String supplierId;
    private String skuId;

    /**
     * Message code posted with the mismatch event.
     */
    public static final int SUPPLIER_ERROR = 17;

    public void checkSupplier(boolean isCheckSupplier) {
        this.isCheck = isCheckSupplier;
    }

    public void setCode(String supplierId, String skuId) {
        this.supplierId = supplierId;
        this.skuId = skuId;
    }

    /**
     * Returns true and posts SUPPLIER_ERROR, saying the supplier of SKU skuId differs from this
     * receipt's supplier, only when checking is on and the ids differ. Otherwise it returns false.
     */
    public boolean checkGoods(String other) {
        // TextUtils.equals counts two nulls as equal, so if setCode was never called, a null
        // argument still passes.
        if (isCheck && !TextUtils.equals(supplierId, other)) {
            EventBus.getDefault().post(new EventBusMsgModel(SUPPLIER_ERROR, "该商品" + skuId + "的供应商与本次入库供应商不一致"));
            return true;
        }
        return false;
    }

    public boolean isCheckSupplier() {
        return isCheck;
    }
}
