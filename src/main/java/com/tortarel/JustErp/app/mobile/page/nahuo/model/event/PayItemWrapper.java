/*
 * Wraps one PaySkuItem with a row type so a single flat list can mix header, SN and footer rows;
 * viewType is meant to be HEADER, SN_ITEM or FOOTER.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model.event;

import com.tortarel.JustErp.app.mobile.page.nahuo.model.PaySkuItem;

public class PayItemWrapper {
    public static final int HEADER = 1;
    public static final int SN_ITEM = 2;
    public static final int FOOTER = 3;

    public PayItemWrapper() {

    }

    public PayItemWrapper(int viewType, PaySkuItem data) {
        this.viewType = viewType;
        this.data = data;
    }

    public int viewType;
    public PaySkuItem data;
    /**
     * Neither constructor sets parentIdx or snIdx, so both stay 0 until assigned directly.
     */
    public int parentIdx;
    public int snIdx;
}
