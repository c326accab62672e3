/*
 * Serializable row of a stock query result whose quantities arrive as strings. The quantity
 * getters pass the raw value through DecimalUtil.getShowBigDecimal for display. Fields without a
 * getter, such as amount, cost_price and order_able, are read exactly as stored. Per-warehouse
 * quantities are kept in customize_storages.
 */
package com.tortarel.JustErp.app.mobile.page.stock;

import com.tortarel.JustErp.common.util.DecimalUtil;

import java.io.Serializable;
import java.util.List;

public class StockResultModel implements Serializable {

    public String virtual_qty;
    public String sale_refund_qty;

    public String qty;
    public String cost_price;
    public String amount;
    public String max_qty;
    public String min_qty;
    /**订货可用*/
    public String order_able;
    public String order_lock;
    public String order_able_setting;
    public String pic;
    public String properties_value;
    public String purchase_qty;
    public String i_id;
    public String sku_id;
    public int rn;
    public String name;
    /**在库数*/
    public String in_qty;
    public String pick_lock;
    public String defective_qty;
    public String return_qty;
    public boolean localIsShowAmount;

    /**
     * Formats qty for display; callers that need the raw string read the public field directly.
     */
    public String getQty() {
        return DecimalUtil.getShowBigDecimal(qty);
    }

    public String getOrder_lock() {
        return DecimalUtil.getShowBigDecimal(order_lock);
    }

    public String getPurchase_qty() {
        return DecimalUtil.getShowBigDecimal(purchase_qty);
    }

    public String getVirtual_qty() {
        return DecimalUtil.getShowBigDecimal(virtual_qty);
    }

    public String getOrder_able_setting() {
        return DecimalUtil.getShowBigDecimal(order_able_setting);
    }

    public String getMin_qty() {
        return DecimalUtil.getShowBigDecimal(min_qty);
    }

    public String getPick_lock() {
        return DecimalUtil.getShowBigDecimal(pick_lock);
    }

    public String getReturn_qty() {
        return DecimalUtil.getShowBigDecimal(return_qty);
    }

    public String getIn_qty() {
        return DecimalUtil.getShowBigDecimal(in_qty);
    }

    public String getDefective_qty() {
        return DecimalUtil.getShowBigDecimal(defective_qty);
    }

    public String getMax_qty() {
        return DecimalUtil.getShowBigDecimal(max_qty);
    }
    /**解锁量 自定义 */
    public String unlock_qty = "0";

    public String getUnlock_qty() {
        return DecimalUtil.getShowBigDecimal(unlock_qty);
    }

    public List<CustomizeStorages> customize_storages;

    /**
     * One custom-warehouse entry holding its id, its name and a quantity string; getQty formats
     * the quantity the same way as the parent row's getters.
     */
    public static class CustomizeStorages implements Serializable{
        /**
         * qty
         */
        public String qty;
        /**
         * 自定义仓库id
         */
        public int warehouse_wh_id;
        /**
         * 自定义仓库名称
         */
        public String warehouse_name;

        public String getQty() {
            return DecimalUtil.getShowBigDecimal(qty);
        }
    }
}
