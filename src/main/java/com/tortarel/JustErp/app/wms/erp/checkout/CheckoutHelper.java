/*
 * Keeps one checkout order for the whole process in a lazily created single instance. Callers set
 * and read the order through getInstance, and release clears it until the next set.
 */
package com.tortarel.JustErp.app.wms.erp.checkout;

import com.tortarel.JustErp.lib.logic.model.erp.CheckoutOrderModel;

/**
 * Desc:出库数据
 */

public class CheckoutHelper {
    private static CheckoutHelper instance;

    public void setCheckOutOrder(CheckoutOrderModel checkOut) {
        this.mCheckorder = checkOut;
    }

    public CheckoutOrderModel getCheckOutOrder() {
        return this.mCheckorder;
    }

    /**
     * 出库单
     */
    private CheckoutOrderModel mCheckorder;

    private CheckoutHelper() {
    }

    /**
     * 释放
     */
    public void release() {
        mCheckorder = null;
    }


    public static CheckoutHelper getInstance() {
        if (instance == null) {
            synchronized (CheckoutHelper.class) {
                // Rechecked under the lock so that two threads which both saw null create only one
                // instance.
                if (instance == null) {
                    instance = new CheckoutHelper();
                }
            }
        }
        return instance;
    }


}
