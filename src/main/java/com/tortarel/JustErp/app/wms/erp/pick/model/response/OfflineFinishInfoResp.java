/*
 * Envelope for finishing an offline pick: error code, message, success flag and timestamp around
 * one DataBean. DataBean holds two finish flags (is_finished and isFinished) and shortage and
 * over-pick lists under two names each (stockDatas/stock_data, moreDatas/more_data). It also lists
 * bin moves in AdjustPickSeedBinIds.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

public class OfflineFinishInfoResp {
    public int ErrorCode;
    public String Message;
    public boolean Success;
    public String TimeStamp;

    public DataBean Data;

    public static class DataBean {
        /**
         * The wave id is a string here, while most other responses use a number.
         */
        public String wave_id;
        public boolean is_finished;
        public boolean isFinished;
        public boolean is_all_sku_no_pick;
        /**
         * In/out and seed records stay as raw JSON arrays.
         */
        public JSONArray Inouts;
        public JSONArray pickSeedInouts;
        public List<LackDataBean> stockDatas;
        public List<MoreDataBean> moreDatas;

        public List<LackDataBean> stock_data;
        public List<MoreDataBean> more_data;
        /**
         * Each entry moves Qty units of SkuId from FromBinId to ToBinId, with bins given as
         * numeric ids.
         */
        public List<AdjustPickSeedBinIdsBean> AdjustPickSeedBinIds;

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
}
