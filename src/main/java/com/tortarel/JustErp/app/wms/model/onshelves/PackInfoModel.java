/*
 * One batch in a bin, with its SKU items.
 */
package com.tortarel.JustErp.app.wms.model.onshelves;

import java.util.List;

public class PackInfoModel {

    public String batch_id;
    public String bin_id;
    public String produce_date;
    public int supplier_id;

    public List<SkuInfoModel> items;
}
