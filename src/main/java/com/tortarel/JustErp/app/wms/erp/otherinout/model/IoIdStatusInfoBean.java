/*
 * Serializable status record for an io_id, holding its co_id, status and type strings plus a
 * WhInfoWarehouse object.
 */
package com.tortarel.JustErp.app.wms.erp.otherinout.model;

import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfoWarehouse;

import java.io.Serializable;

public class IoIdStatusInfoBean implements Serializable {
    public String io_id;
    public String co_id;
    public String status;
    public String type;

    public WhInfoWarehouse whInfo;
}
