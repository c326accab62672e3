/*
 * Serializable request holder whose only constructor fills all four string fields: PackId, IOId,
 * LinkCoId and LinkWhId.
 */
package com.tortarel.JustErp.app.wms.erp.allocate.model.request;

import java.io.Serializable;

public class CreateAllocateByPackReqBean implements Serializable {
    public CreateAllocateByPackReqBean(String packId,String IOId, String linkCoId, String linkWhId) {
        PackId = packId;
        this.IOId = IOId;
        LinkCoId = linkCoId;
        LinkWhId = linkWhId;
    }

    public String PackId;
    public String IOId;
    public String LinkCoId;
    public String LinkWhId;
}
