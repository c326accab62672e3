/*
 * Flat response for the pick-and-seed check that advances to the next item. It repeats many
 * PickInfoBean fields with different types and casing. For example, sort, SkuToBin and IsChangeBin
 * are untyped Object, Labels and other_skuids are single strings, and pack figures are ints.
 * Nested beans describe orders with their items, one seed key-value pair each for SKU bin and
 * in/out SKU, and the previous SKU.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.app.wms.model.SrcSkuIdListModel;

import java.math.BigDecimal;
import java.util.List;

public class PickSeedCheckToNextRes {
    /**
     * Result code and message of the check itself, separate from the item fields below.
     */
    public int code;
    public String msg;
    /**
     * An int here, while PickInfoBean keeps pick_index as a string.
     */
    public int pick_index;
    public int qty;
    public String bin;
    public int left_qty;
    public String sku_id;
    public String pic;
    public String properties_value;
    public String combine_sku_id;
    public int lock_qty;
    public int sku_picked_qty;
    public String wave_status;
    public String pack_type;
    public String pack_id;
    public int bin_qty;

    public int standard_pack_qty;
    public String num_sku_id;
    public String src_sku_id;

    public boolean is_combine_bin;
    public String sku_code;
    public int onshelve_wave_id;
    /**
     * wave_bin
     * 是否格仓（如果是货在波次内则为格位名称，反之为空）
      */
    public String wave_bin;
    /**
     * sku_left_qty and sku_picked_qty are ints here, while PickInfoBean holds them as BigDecimal.
     */
    public int sku_left_qty;
    public int NewWaveId;
    public boolean IsTipsFinish;


    public int io_id;
    public boolean IsSkipLastPickTips;

    public boolean is_pick_seed;
    /**
     * Untyped, so its runtime class depends on how the JSON was parsed; it must be checked before
     * casting.
     */
    public Object sort;
    public int type;
    public String i_id;

    /**
     * Bin and pack totals stay BigDecimal, while TotalBinQty is an int.
     */
    public BigDecimal binSumQty;
    public BigDecimal packSumQty;

    public boolean is_limit_producedbatch;// 是否启用生产批次效期信息管理
    public String expiration_date;//效期字符串
    public String produced_date;//生产日期字符串

    public Object binPackItemList;//仓位默认绑定的包装容器列表
    public String OverflowBin;
    public int TotalBinQty;

    /**
     * Untyped Object, while the matching PickInfoBean field is a boolean.
     */
    public Object IsChangeBin;
    public BigDecimal wavePickPickSNQty;
    public int PartnerBId;
    public String PartnerBName;
     public String batch_id;
    public int CoId;

     /**
      * Extra records kept as a raw JSON array.
      */
     public JSONArray datas;
     public String remark;
     public String error;
    /**
     * other_skuids and Labels are single strings here, while PickInfoBean holds both as lists.
     */
    public String other_skuids;
    public String Labels;
    public boolean is_group_pick_seed;
    public boolean is_seed;
    public boolean is_finished;
    public String unit;

    public boolean IsOverPick; //商品拣货超拣标志
    /**
     * SeedSkuBin and seedInoutSku are typed single key-value pairs, while SkuToBin stays untyped.
     */
    public SeedSkuBinBean SeedSkuBin;
    public Object SkuToBin;
    public SeedInoutSkuBean seedInoutSku;
    public PreviousSkuInfoBean previousSkuInfo;
    /**
     * Pack quantity, pack list and sub-pack data come as strings, not JSON objects.
     */
    public String SkuPackQtys;
    public String SkuPackList;
    public String SubPackList;
    public int sub_pack_qty;
    public boolean isLoadInout;
    public boolean IsSinglePickSeed;
    public boolean IsShowSeedBtn;
    public boolean IsA;
    public boolean IsSeriesNumber;

    public String OrderPickUnPickSkuInfo;
     public int OrderCount;
     /**
     * IsSimplifyPack
     * 是否简化装箱
     */
     public boolean IsSimplifyPack;
    /**
     * Pack figures are ints here but BigDecimal in PickInfoBean.
     */
    public int PackSkusnQty;
     public boolean HybridOpenPackPick;
    public int PackUnderstandNum;
    public int PackRatio;
     public boolean MustSnScanPick;
     /**
      * Both supplier_id and supplierId are present, and either may be filled.
      */
     public int supplier_id;
     public int supplierId;
     public boolean IsSubWave;
     public boolean SpiltPick;
     public String Node;
     public String binType;
     /**
      * An int here, while PickInfoBean keeps it as BigDecimal.
      */
     public int pre_reduce_stock_qty;

     /**
      * Orders touched by this item, each with its item lines.
      */
     public List<InoutBean> Inouts;
     public List<String> OtherBin;
     public boolean PDAHybridPick;
     /**
      * Untyped here, while LoadFirstPickResp keeps pdaReturnValue as a string.
      */
     public Object PDAReturnValue;
     public List<SrcSkuIdListModel> SrcSkus;
     public boolean IsStockOutPickWave;
     public boolean HybridPick;

     /**
      * One order: ids, wave, warehouse, status, logistics fields and its item lines.
      */
     public static class InoutBean {
         public int drp_co_id;
         public int o_id;
         public int io_id;
         public int co_id;
         public String so_id;
         public int wave_id;
         public int wms_co_id;
         public int wh_id;
         public String status;
         public String logistics_company;//物流公司名称
         public String l_id;
         public String labels;
         public int shop_id;
         public int f_weight;
         public String lc_id;
         public int idx;
         public String is_split;
         public String stock_enabled;
         public List<ItemBean> items;

         /**
          * One order item; this_seed_qty sits beside seed_qty and qty for the seeding step.
          */
         public static class ItemBean {
             public long ioi_id;
             public int io_id;
             public int qty;
             public int this_seed_qty;
             public int seed_qty;
             public String batch_id;
             public String produced_date;
             public String sku_id;
             public String combine_sku_id;
         }
     }

    /**
     * Single key with a BigDecimal quantity, while SeedSkuBinBean pairs a key with a string value.
     */
    public static class SeedInoutSkuBean {
        public String key;
        public BigDecimal value;
    }

    /**
     * Names and bin of the SKU picked before this one; IoIdQty stays untyped.
     */
    public static class PreviousSkuInfoBean {
        public String IIDName;
        public String SkuCode;
        public String SkuId;
        public String Bin;
        public String ProperitesValue;
        public Object IoIdQty;
        public String Labels;
    }

    public static class SeedSkuBinBean {
        public String key;
        public String value;
    }
}
