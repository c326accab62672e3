/*
 * Result of a pick action. It reuses LoadFirstPickResp types for the next pick step and the
 * successful request records, and adds seeding status per bin.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

import java.util.List;

public class PickPickResp {
    public String message;
    public List<LoadFirstPickResp.BinIdSeedInfoBean> binIdSeedInfo;
    public int pickStatusCode;
    public String pdaReturnValue;
    public LoadFirstPickResp.PickInfoBean nextPickInfo;
    public List<LoadFirstPickResp.PickInfoBean> nextPickInfoList;
    public List<LoadFirstPickResp.SuccessPickRequestSkuModels> successPickRequestSkuModels;
}
