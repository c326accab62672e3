/*
 * Holds per-bin seeding records plus a list of integer bin ids. The nested record mirrors the one
 * in LoadFinishSeedResBean but is a distinct type.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model;

import java.util.List;

/**
 * 拣货重新获取波次数据bean
 *
 */
public class LoadWaveSeedResBean {
    public List<BindSeedInfoBean> binIdSeedIoInfo;
    public List<Integer> binIds;
    public static class BindSeedInfoBean {

        public String binId;

        public  int binIdSeedStatus;

        public String ioId;

        public int pickQty;

        public int seededQty;
    }
}
