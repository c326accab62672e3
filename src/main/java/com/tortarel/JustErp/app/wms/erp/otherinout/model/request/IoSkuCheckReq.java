/*
 * Serializable request pairing a sku_id with an ioId, both set once through the constructor.
 */
package com.tortarel.JustErp.app.wms.erp.otherinout.model.request;

import java.io.Serializable;

public class IoSkuCheckReq implements Serializable {
    public String sku_id;

    public String ioId;

    public IoSkuCheckReq(String sku_id, String ioId) {
        this.sku_id = sku_id;
        this.ioId = ioId;
    }

}
