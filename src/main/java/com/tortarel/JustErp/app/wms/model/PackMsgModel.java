/*
 * Groups a pack id, a batch id and a quantity string with a list of Sku objects.
 */
package com.tortarel.JustErp.app.wms.model;

import com.tortarel.JustErp.lib.logic.model.wms.Sku;

import java.util.ArrayList;

public class PackMsgModel {
    public String packId; // 包号
    public String batchId; // 批次号
    /**
     * The quantity is kept as text here, unlike the BigDecimal quantities in the other models.
     */
    public String qty;
    public ArrayList<Sku> skuList;
}
