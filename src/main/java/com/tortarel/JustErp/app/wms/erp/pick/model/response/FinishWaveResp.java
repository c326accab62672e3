/*
 * Result of finishing a wave: a status code, a success flag and message, the wave id, and per-SKU
 * lines comparing shortage against demand.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

import java.util.List;

public class FinishWaveResp {

    public static final int FINISH = 0;
    public String message;
    public int status; // 1: 拣货完成,回到主页; 0: 正常,停留本页;-1:前日志自动从盲拣到列表页

    public boolean success;

    public long wave_id;

    public List<DataBean> data;

    /**
     * Holds one shortage line, keyed by SKU and bin, with optional production info text.
     */
    public static class DataBean {
        public String sku_id;
        public String bin_id;

        public int stockout_qty;//缺货数量
        public int qty;//需求数量

        public String produceInfo;
    }
}
