/*
 * Response for loading the first pick step. It carries a status code, the next pick instruction
 * both singly and as a list, and per-SKU records of successful pick requests that reuse nested
 * types of the offline pick request bean. Parts whose shape varies are kept as fastjson JSONArray
 * or JSONObject and must be read by key. PickInfoBean and SuccessPickRequestSkuModels are also
 * used by PickPickResp, so any change to them affects both responses.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.erp.pick.model.request.OfflinePickReqBean;
import com.tortarel.JustErp.app.wms.model.SrcSkuIdListModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LoadFirstPickResp {
    public int pickStatusCode;
    public String pdaReturnValue;
    public LoadFirstPickResp.PickInfoBean nextPickInfo;
    public List<LoadFirstPickResp.PickInfoBean> nextPickInfoList;
    /**
     * Seed in/out records, shortage entries and pre-reduced stock changes stay as raw JSON arrays
     * with no typed model.
     */
    public JSONArray seedInouts;
    public JSONArray errorPickRequestSkuModels;
    public JSONArray changePreReduceStocks;
    /**
     * One entry per SKU whose pick request succeeded; see SuccessPickRequestSkuModels.
     */
    public List<SuccessPickRequestSkuModels> successPickRequestSkuModels;

    /**
     * Mirrors a SKU entry of a pick request. Strings start empty and numbers start at zero, so an
     * entry whose fields are never set holds blanks rather than nulls.
     */
    public static class SuccessPickRequestSkuModels {
        /**
         * The four nested objects reuse OfflinePickReqBean.PickSku types, so the request and
         * response share one shape for seed, special-SKU, batch and seeded-qty data.
         */
        public List<OfflinePickReqBean.PickSku.PickSeedInoutBean> PickSeedInouts;
        public OfflinePickReqBean.PickSku.PickSpecialSkuBean PickSpecialSku;
        public OfflinePickReqBean.PickSku.PickProduceBatchInfoBean pickProduceBatchInfo;
        public List<OfflinePickReqBean.PickSku.binIdSeededQtyBean> binIdSeededQty;

        public String  skuId = "";
        public String  skusn = "";
        public String  bin = "";
        public int  qty = 0;
        public int  lackTotal = 0;
        /**
         * When isChangeBin is true, originBin holds the bin the pick was first assigned to and bin
         * holds the one actually used.
         */
        public boolean  isChangeBin = false;
        public String  originBin = "";
        /**
         * The id appears both as a single long and as the string wppIds.
         */
        public long wppId = 0;
        public String  wppIds = "";

        public int pickType = 0;

        public String  skuIdKey = "";
        public String packId = "";
        public boolean isFullPackPick = false;

        /**
         * 1-跳过商品 2-跳过订单
         */
        public int skipPickType = 0;
    }

    /**
     * Seeding status for one bin, listed in PickPickResp.binIdSeedInfo.
     */
    public static class BinIdSeedInfoBean {
        public String binId;
        public int binIdSeedStatus;


    }

    /**
     * Describes one pick step. The same quantity is often kept in two forms, such as picked_qty
     * and left_qty as ints beside sku_picked_qty and sku_left_qty as BigDecimal, and a reader must
     * choose the pair the server fills.
     */
    public static class PickInfoBean {

        public boolean isOverPick;

        public String node;
        /**
         * Stock in the bin, as BigDecimal rather than int.
         */
        public BigDecimal bin_qty;
        public int orderCount;
        public boolean is_seed;
        public boolean is_pick_seed;
        public boolean is_group_pick_seed;
        public String error;
        public BigDecimal pre_reduce_stock_qty;
        public int picked_qty;
        public int left_qty;

        public BigDecimal sku_picked_qty;
        public BigDecimal sku_left_qty;


        public boolean hybridOpenPackPick;
        public boolean isSimplifyPack;
        public BigDecimal totalBinQty;
        public BigDecimal packSkusnQty;
        public boolean isSNWave;

        public int type;
        public boolean isLoadInout;
        public BigDecimal wavePickPickSNQty;
        /**
         * Other bins arrive as a raw JSON array here, while PickListResp.DataBean keeps otherBin
         * as a single string.
         */
        public JSONArray otherBin;
        public String sorN;
        public String WaitCheck;
        public boolean isShowSeedBtn;
        public boolean is_finished;
        public int lock_qty;
        public int sub_pack_qty;
        public int io_id;
        /**
         * Sub-pack details stay a raw JSON object read by key.
         */
        public JSONObject subPackList;
        /**
         * Starts empty rather than null, unlike partnerBName.
         */
        public String partnerBId = "";
        public String partnerBName;
        public boolean isSubWave;
        public BigDecimal packSumQty;

        /**
         * Order in/out records as raw JSON, while srcSkus is typed.
         */
        public JSONArray inouts;
        public List<SrcSkuIdListModel> srcSkus;

        public boolean is_pick;
        public boolean SpiltPick;

        /** 扫描是否超拣标志 */
        public boolean isa;
        /**
         * Marks whether the wave was created for out-of-stock picking.
         */
        public boolean IsStockOutPickWave; //是否缺货波次

        /**
         * Starts as an empty list, so code that never sets it sees an empty list rather than null.
         */
        public List<String> labels = new ArrayList<>();

        public boolean isChangeBin; //盲拣拣货路单使用，标记是否为改拣货仓位


        /*盲拣加入参数*/
        public boolean isSeriesNumber ; //盲拣路单是否为序列号
        /**
         * Batch, bin, company, dates and SKU describe the blind-pick route line.
         */
        public String batch_id;
        public String bin;
        public String coId;
        public String produced_date;
        public String expiration_date;
        public String sku_id;
        // 拣货仓位的明细列表
        public JSONArray binIdReturnQty;

        /**
         * Starts empty so string operations on it do not meet null.
         */
        public String sku_code = "";
        public boolean sSeriesNumber;

        public String unit;
        public String pack_type;
        public String pack_id;
        public String remark = "";

        /**
         * Pack ratio and counts are BigDecimal here but ints in PickSeedCheckToNextRes.
         */
        public BigDecimal packRatio;
        public BigDecimal packUnderstandNum;
        public BigDecimal qty;
        public BigDecimal standard_pack_qty;

        public boolean mustSnScanPick;

        public String preBin;
        /**
         * Starts as an empty list; PickSeedCheckToNextRes carries the same data as one string.
         */
        public List<String> other_skuids = new ArrayList<>();

        public BigDecimal binSumQty;
        public boolean isSkipLastPickTips;
        /**
         * An int here, while SuccessPickRequestSkuModels.wppId and PickListResp.DataBean.wpp_id
         * are longs.
         */
        public int wpp_id;
        /**
         * The previous SKU arrives as a raw JSON object; PickSeedCheckToNextRes types it as
         * PreviousSkuInfoBean.
         */
        public JSONObject previousSkuInfo;


        /**
         * Starts empty, as pic does, so display code gets blanks rather than nulls.
         */
        public String i_id = "";
        public String pic = "";

        public boolean isTipsFinish;

        public int supplier_id;
        public boolean is_limit_producedbatch;//是否启用生产批次效期信息管理

        /**
         * Seed bin, seed in/out and SKU-to-bin maps stay as raw JSON objects read by key.
         */
        public JSONObject seedSkuBin;
        public String binType;
        public JSONObject seedInoutSku;
        public String wave_bin;//是否格仓（如果是货在波次内则为格位名称，反之为空）
        public String num_sku_id;//代码/国标码（商品编码）
        public boolean isSinglePickSeed;

        public JSONObject skuToBin;
        /**
         * Pack quantities per SKU stay as a raw JSON object.
         */
        public JSONObject skuPackQtys;
        public boolean is_combine_bin;
        public String pick_index;
        public String carryCode;

        public int onshelve_wave_id;

        /**
         * Starts empty so the property text can be shown or joined without a null check.
         */
        public String properties_value = "";

    }

}
