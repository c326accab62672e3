/*
 * One area with its stalls. getTotalCount adds up the stalls' BigDecimal quantities.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import com.tortarel.JustErp.common.util.DecimalUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TaskItem {

    public String areaId;
    public String areaName;
    public ArrayList<Stall> stalls;

    public BigDecimal getTotalCount() {
        // A null stall list gives zero. Otherwise each stall's qty is added through
        // DecimalUtil.add, so 3 and 4 give 7.
        if (stalls == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (Stall stall : stalls) {
            sum = DecimalUtil.add(sum, stall.qty);
        }
        return sum;
    }

    /**
     * A stall with its supplier ids, phone, payment method, urgency tag, search key, status flags
     * and quantity.
     */
    public static class Stall {
        public String stallId;
        public String stallName;
        public String supplierId;
        public String supplierCoId;
        public String phone;
        public String paymentMethod;
        public String paymentMethodText;
        public boolean isUrgency;
        public String urgencyTag;
        public String searchKey;
        public boolean isAlready;
        public boolean hasPrinter;
        public BigDecimal qty;
    }
}
