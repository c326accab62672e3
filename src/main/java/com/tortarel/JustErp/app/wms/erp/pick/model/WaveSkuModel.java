/*
 * Maps a wave's sku list to and from JSON with fastjson, using @JSONField to bind PascalCase keys
 * such as "WaveId" onto camelCase fields. The data nests: a wave holds waveSkuInfos, one per sku,
 * with bin, quantity, picked state and display data, and each sku holds seedInfos, one per io,
 * with a bin and a seed quantity. Without the annotations fastjson would use the Java field names,
 * and keys such as "WaveSkuInfos" would not match.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class WaveSkuModel {

    @JSONField(name = "WaveId")
    public int waveId;
    @JSONField(name = "WaveSkuInfos")
    public List<WaveSkuInfosEntity> waveSkuInfos;

    /**
     * The key is fixed as IsPickSeed, so the boolean prefix in the field name plays no part in the
     * JSON name.
     */
    @JSONField(name = "IsPickSeed")
    public boolean isPickSeed;

    public static class WaveSkuInfosEntity {
        @JSONField(name = "BindBin")
        public String bindBin;
        @JSONField(name = "SkuId")
        public String skuId;
        @JSONField(name = "IId")
        public String iId;
        @JSONField(name = "SkuCode")
        public String skuCode;
        @JSONField(name = "Name")
        public String name;
        @JSONField(name = "Qty")
        public int qty;
        @JSONField(name = "InventoryQty")
        public int inventoryQty;
        @JSONField(name = "Bin")
        public String bin;
        @JSONField(name = "BinSort")
        public String binSort;
        @JSONField(name = "PickedQty")
        public int pickedQty;
        /**
         * Kept as the raw JSON string, so callers must parse it before comparing times.
         */
        @JSONField(name = "PickedDate")
        public String pickedDate;
        @JSONField(name = "Url")
        public String url;
        @JSONField(name = "Properties")
        public String properties;
        @JSONField(name = "IsSkip")
        public boolean isSkip;
        @JSONField(name = "SeedInfos")
        public List<SeedInfosEntity> seedInfos;

        public static class SeedInfosEntity {
            @JSONField(name = "IoId")
            public int ioId;
            /**
             * Declared as Object, so whatever the JSON holds for BinId, whether a string, a number
             * or null, is kept in the form fastjson parsed it.
             */
            @JSONField(name = "BinId")
            public Object binId;
            @JSONField(name = "SeedQty")
            public int seedQty;
            @JSONField(name = "Status")
            public String status;
        }
    }
}
