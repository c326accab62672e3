/*
 * Serializable pick line for one SKU, with bin binding and per-counter item records.
 */
package com.tortarel.JustErp.app.wms.model.picksku;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class PickInfoBean implements Serializable {


    public String IId;
    public String bin;
    public String coId;
    public String name;
    public String properties;
    public String skuCode;
    public String sku_id;
    /**
     * Both qty and pickedQty start at zero, never null.
     */
    public BigDecimal qty=BigDecimal.ZERO;
    public String url;
    public boolean isSearch;
    public boolean IsSkip;
    public String BindBin;
    public String BindBinQty;
    public List<ItemInfo> itemInfos;
    public BigDecimal pickedQty=BigDecimal.ZERO;

    /**
     * Record of one counter and its seeding state and quantity for this pick.
     */
    public static class ItemInfo implements Serializable{

        public String status;
        public String binId;
        public int counter_id;
        public BigDecimal qty;
        public boolean isSeed;
        public BigDecimal seed_qty;
        public String combine_sku_id;
        public int IoId;

        public boolean isDelete;
    }
}
