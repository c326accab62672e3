/*
 * Response envelope with a success flag and message around a list of per-bin pack entries reused
 * from PickListResp.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

import java.util.List;

public class BinStockListResp {
    public String message;
    public boolean success;

    public List<PickListResp.DataBean.PackinfoBean> data;
}
