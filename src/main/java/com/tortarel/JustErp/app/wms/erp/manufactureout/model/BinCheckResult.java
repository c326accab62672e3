/*
 * Server reply to a bin or pack check, read by fastjson: pack id and type, warehouse type, bin,
 * total quantity and stock lines.
 */
package com.tortarel.JustErp.app.wms.erp.manufactureout.model;

import com.tortarel.JustErp.app.wms.model.BinSkuItem;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class BinCheckResult implements Serializable {
    public String pack_id;
    public String pack_type;
    public String wh_type;
    public int whId;
    public String bin;
    public BigDecimal TotalQty;
    public List<BinSkuItem> items;
}
