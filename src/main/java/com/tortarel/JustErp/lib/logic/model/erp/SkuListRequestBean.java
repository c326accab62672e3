/*
 * Carries the query parameters for a SKU list request. It filters by brand, category, seller,
 * supplier, SKU, name and spec. Created and modified ranges are strings, and enabled states are a
 * list of ints. It also holds sorting and the page index and size.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import java.io.Serializable;
import java.util.List;

/**
 * Turns off all compiler and lint warnings for this class.
 */
@SuppressWarnings("ALL")
public class SkuListRequestBean implements Serializable {
    public String brand_id;
    public String brand;
    public String seller_id;
    public String c_id;
    public String createdMax;
    public String createdMin;
    public String vc_name;
    public String sku_name;
    public String i_id;
    public List<String> sku_ids;
    public String sort;
    public int PageIndex;
    public List<Integer> enabled;
    public String whType;
    public String sku_id;
    public String modifiedMin;
    public String modifiedMax;
    public String properties_value;
    public String supplier_id;
    /**
     * PageIndex and PageSize default to zero unless set.
     */
    public int PageSize;
    /**
     * The two supplier fields start as empty strings. All other String fields start as null.
     */
    public String supplier_i_id = "";
    public String supplier_sku_id = "";
}
