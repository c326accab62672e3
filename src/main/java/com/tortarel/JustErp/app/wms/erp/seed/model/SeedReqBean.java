/*
 * One sowing submission for a wave and area listing the SKUs sown per inout item, plus local
 * fields tracking its send result.
 */
package com.tortarel.JustErp.app.wms.erp.seed.model;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class SeedReqBean implements Serializable {

    /**
     * Each new instance gets a random UUID, so separately created requests can be told apart
     * locally.
     */
    public String localUuid        = UUID.randomUUID().toString(); // 本地添加唯一标识

    public int localSeedStyle;
    /**
     * Starts at 0, pending, until set to 1 on success or 2 on failure.
     */
    public int localStatus         = 0;         // 0未完成 1成功 2失败
    public String localErrorMsg;

    public int wave_id;
    public String SeedArea;
    public List<SeedSku> seedSkus;

    public int seedType; //播种类型

    public static class SeedSku {
        public int qty;
        public long io_id;
        public long ioi_id;
        public String sku_id;
        public String skuSn;
        public ProduceBatchInfoBean ProduceBatchInfo;

        public static class ProduceBatchInfoBean {

            public String ExpirationDate;
            public String ProducedDate;
            public String BatchId;
            public boolean IsLimitPickProduceBatch;
        }
    }
}
