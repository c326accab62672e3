/*
 * Response describing a bin's contents. It lists the SKUs held directly and the packs, and each
 * pack holds its own SKU list. Each SKU carries its sub-pack scan counts and display fields.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model.response;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class DynamicBinDataRespBean implements Serializable {
    public String binName;
    public String packId;
    public List<Sku> skus;
    public List<Pack> packs;

    public static class Pack implements Serializable {
        public String packId;
        public List<Sku> skus;
    }

    public static class Sku implements Serializable {
        /**
         * Sub-packs scanned for this SKU, each with its own id, unit and count.
         */
        public List<SubPack> skuPacks;

        public static class SubPack {
            public String subPackId;//小包装Id
            public String subPackUnit;//小包装单位
            public int subPackQty;//小包装扫描数量
        }

        public String skuId;
        public String iId;
        public String skuCode;
        public String name;
        public String pic;
        public String propertiesValue;
        public List<String> Labels;//标签描述
        public String EnableString;
        public String other1;
        public List<String> otherCode;
        public float weight;
        public BigDecimal qty;//最小包装被减库存，用于显示
    }

}
