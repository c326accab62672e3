/*
 * Warehouse option with capitalized field names, holding id, type and name as strings plus a
 * selection flag.
 */
package com.tortarel.JustErp.app.wms.erp.onshelves.model;

import java.io.Serializable;

public class WhInfoWarehouse implements Serializable {
    public String WhId;//仓id
    public String WhType;//仓类型
    public String Name;//名称
    public boolean isChecked;
}
