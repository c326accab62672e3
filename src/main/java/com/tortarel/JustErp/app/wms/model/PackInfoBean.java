/*
 * Describes a pack: warehouse type and id, pack type and id, total quantity, and a list of per-SKU
 * items. Each Item holds a name, a quantity, a frozen quantity and a SKU id.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class PackInfoBean implements Serializable {

    public String wh_type;
    public int whId;
    public String pack_type;
    public String pack_id;
    public BigDecimal TotalQty;

    public List<Item> items;

    /**
     * The nested class is static, so an Item can be created without an enclosing PackInfoBean.
     */
    public static class Item {
        public String name;
        public BigDecimal qty;
        public BigDecimal freeze_qty;
        public String sku_id;
    }
}
