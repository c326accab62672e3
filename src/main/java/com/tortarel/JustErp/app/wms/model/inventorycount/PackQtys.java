/*
 * Maps SKU ids to integer quantities for one pack id.
 */
package com.tortarel.JustErp.app.wms.model.inventorycount;

import java.util.Map;

public class PackQtys {
    public String PackId;
    public Map<String, Integer> SkuQtys;
}
