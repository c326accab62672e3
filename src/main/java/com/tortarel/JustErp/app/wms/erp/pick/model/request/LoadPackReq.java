/*
 * Request carrying only a pack id, which starts null.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.request;

public class LoadPackReq {
    public String packId;
}
