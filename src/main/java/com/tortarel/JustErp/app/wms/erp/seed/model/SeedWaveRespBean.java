/*
 * Wave data returned for sowing: the wave's inouts and seeds, per-SKU product details, sown and
 * unsown totals, and flags for dynamic areas, area selection and seed-car binding.
 */
package com.tortarel.JustErp.app.wms.erp.seed.model;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.lib.logic.model.erp.InoutModel;
import com.tortarel.JustErp.lib.logic.model.erp.SeedModel;

import java.io.Serializable;
import java.util.List;

public class SeedWaveRespBean implements Serializable {

    /**
     * Inouts that SeedUtil scans to find waiting orders that still have goods left to sow.
     */
    public List<InoutModel> Inouts;
    public String order_count;
    public boolean IsNeedBindSeedCar;
    public String CarryCode;
    /**
     * Held as a raw fastjson array, so its entries are not parsed into typed objects.
     */
    public JSONArray Pick2SkuSns;
    public int sku_qty;
    public int seed_begin;

    public List<SeedModel> Seeds;
    public List<WaveSkuInfo> skuInfos;//波次商品信息
    public String remark;//波次备注

    public boolean isDynamicSeed;//是否为动态分区
    public boolean isNeedSeedArea;//是否需要选择分区号播种

    public int seededQty;//已播种数量
    public int unSeedQty;//剩余未播种数量
    public int wave_id;
    public int seedType;//播种类型
    public boolean isLastArea; //是否为最后分区

    /**
     * Product details for one SKU in the wave, including alternate SKU ids and any sub-pack units
     * it contains.
     */
    public static class WaveSkuInfo implements Serializable{
        public String name;
        public String pic;
        public String propertiesValue;
        public String iid;
        public String skuId;
        public String skuCode; //商品编码
        public String numSkuId;
        public List<String> otherSkuIds;
        public List<SubPack> skuPackList; //包含子包装商品

        public static class SubPack implements Serializable{
            public String skuId;
            public String subPackUnit;
            public int subPackQty ;
            public String subPackId ;
        }
    }
}
