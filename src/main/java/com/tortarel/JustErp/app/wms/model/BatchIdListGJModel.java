/*
 * Flat record of a pack line (pack id, bin, SKU, quantity, batch, supplier) where every field has
 * a non-null default.
 */
package com.tortarel.JustErp.app.wms.model;

public class BatchIdListGJModel {
     public String pack_id="";

     public String bin="";

     public String sku_id="";

     public int qty=0;

     public String pack_type="";

     public String pack_item_id="";

     public int co_id=0;

     public int wh_id=0;

     public String combine_sku_id="";

     public String created="";

     public String batch_id="";

     public int supplier_id=0;
}
