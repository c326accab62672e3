/*
 * Response holder whose list reuses LoadFirstPickResp.BinIdSeedInfoBean for per-bin seeding state.
 * It also declares its own small nested record with a bind id, a status and a seeded count.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model;

import com.tortarel.JustErp.app.wms.erp.pick.model.response.LoadFirstPickResp;

import java.util.List;

/**
 * 强制完成拣货重新获取播种进度bean
 *
 */
public class PickSeedForcedFinishResBean {
    public List<LoadFirstPickResp.BinIdSeedInfoBean> binIdSeedInfo;

    public static class BindSeedInfoBean {

        public String bindId;

        public  int bindIdSeedStatus;

        public int seededQty;
    }
}
