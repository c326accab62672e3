/*
 * Plain mutable record of one SKU binding: public fields for ids, codes, names, pictures, remarks,
 * supplier details, flags and the created and modified strings, with no logic of its own, read and
 * written field by field.
 */
package com.tortarel.JustErp.app.wms.erp.search.model;

public class BindSkuModel {
    public int autoid;
    public int co_id;
    public String created;
    public   int enabled;
    public String i_id;
    public   boolean is_series_number;
    public  String item_type;
    public String modified;
    public String sku_code;
    public String  name;
    public String num_sku_id;
    public int owner_co_id;
    public String pic;
    public String properties_value;
    public String remark;
    public String short_name;
    public  String sku_id;
    public String sku_type;
    public int stock_disabled;
    public String  supplier_i_id ;
    public int  supplier_id ;
    public String  supplier_name ;
    public String  supplier_sku_id;
}
