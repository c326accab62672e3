/*
 * Summary after picking ends: a finish flag, raw seed in/out data, and one shortage entry and one
 * over-pick entry. Unlike OfflineFinishInfoResp, stockDatas and moreDatas here are single objects,
 * not lists.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

import com.alibaba.fastjson.JSONArray;

public class PickFinishSumResp {
    public boolean isFinished;
    public LackDataBean stockDatas;
    public MoreDataBean moreDatas;
    public JSONArray pickSeedInouts;
    /**
     * Same shape as the bin-move type in OfflineFinishInfoResp: Qty of SkuId moved between two
     * numeric bin ids.
     */
    public static class AdjustPickSeedBinIdsBean {
        public String SkuId;
        public int FromBinId;
        public int ToBinId;
        public int Qty;
    }

    public static class LackDataBean {
        public String sku_id;
        /**
         * 缺货数量
         */
        public int qty;
    }

    public static class MoreDataBean {
        public String sku_id;
        /**
         * 多拣数量
         */
        public int qty;
    }
}
