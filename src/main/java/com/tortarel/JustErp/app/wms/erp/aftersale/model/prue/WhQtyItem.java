/*
 * Pairs a warehouse type, "0" for good stock or "1" for defective, with an optional name and a
 * quantity.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.model.prue;

public class WhQtyItem {
    public String name;
    public String wh_type;  // wh_type 0=良品，1=残次品
    public int qty;
    // 默认构造函数
    public WhQtyItem() {

    }

    public WhQtyItem(String wh_type, String name, int qty) {
        this.wh_type = wh_type;
        this.name = name;
        this.qty = qty;
    }

    public WhQtyItem(String wh_type, int qty) {
        this.wh_type = wh_type;
        this.qty = qty;
    }

    @Override
    public String toString() {
        // Prints only type and quantity, e.g. wh_type "1" with qty 3 gives "1*3"; name is left
        // out.
        return wh_type + "*" + qty;
    }
}
