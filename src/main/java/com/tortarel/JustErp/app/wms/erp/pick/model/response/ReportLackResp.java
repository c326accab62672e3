/*
 * Result of reporting a shortage, echoing the wave id.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

public class ReportLackResp {
    public boolean success;

    public String message;
    public long wave_id;
}
