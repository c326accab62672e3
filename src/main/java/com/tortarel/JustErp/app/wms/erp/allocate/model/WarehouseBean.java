/*
 * Serializable holder of a warehouse id and name, its WhInfo list and one selected WhInfo.
 */
package com.tortarel.JustErp.app.wms.erp.allocate.model;

import com.tortarel.JustErp.app.wms.erp.onshelves.model.WhInfo;

import java.io.Serializable;
import java.util.List;

public class WarehouseBean implements Serializable {
    public String id;
    public String name;
    public List<WhInfo> whInfos;
    public WhInfo selectWhInfo;
}
