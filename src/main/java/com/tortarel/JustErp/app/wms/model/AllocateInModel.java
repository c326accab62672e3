/*
 * Serializable payload describing packs: header counts, a partner string, and a list of packs,
 * each with a pack id, a BigDecimal pack quantity and per-SKU quantity lines.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class AllocateInModel implements Serializable {

    public int IOId;
    public int OutPackQty;
    public int OutSkuQty;
    public String OutPartner;

    public List<PackInfoBean> packInfo;

    public static class PackInfoBean implements Serializable {
        public String pack_id;
        public BigDecimal pack_qty;
        public List<PackItemsBean> packItems;

        public static class PackItemsBean implements Serializable {
            public String sku_id;
            public int qty;
        }
    }
}
