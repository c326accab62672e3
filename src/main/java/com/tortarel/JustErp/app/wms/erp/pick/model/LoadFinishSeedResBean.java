/*
 * Response holder with a list of per-bin seeding records, each tying a bin and an io id to integer
 * picked and seeded counts.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model;

import java.util.List;

/**
 * 浏览完成拣货重新获取播种进度bean
 *
 */
public class LoadFinishSeedResBean {
    public List<BindSeedInfoBean> binIdSeedIoInfo;

    public static class BindSeedInfoBean {
        public String binId;
        public  int binIdSeedStatus;
        public String ioId;
        public int pickQty;
        public int seededQty;
    }
}
