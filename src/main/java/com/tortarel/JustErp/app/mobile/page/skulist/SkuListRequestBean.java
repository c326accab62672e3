/*
 * Holds the filters for a SKU list query (brand, style, supplier and seller IDs, an optional list
 * of SKU IDs) and the paging values PageIndex and PageSize.
 */
package com.tortarel.JustErp.app.mobile.page.skulist;

import java.util.List;

public class SkuListRequestBean {
    public String sku_id;
    public String sort;
    public String brand_id;
    public String brand;
    public String properties_value;
    public String i_id;
    public String sku_name;
    public String vc_name;
    public String supplier_id;
    public String seller_id;
    public List<String> sku_ids;
    public int PageIndex;
    public int PageSize;
    public String whType;
}
