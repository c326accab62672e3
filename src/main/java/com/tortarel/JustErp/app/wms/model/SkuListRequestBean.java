/*
 * Groups the paging values and optional filters of a SKU list query as public fields with no
 * logic.
 */
package com.tortarel.JustErp.app.wms.model;

import java.util.List;

public class SkuListRequestBean {
  /**
   * Both paging ints default to 0 when unset.
   */
  public int PageSize;
  public int PageIndex;
  public String sku_id;
  public String lable;
  public String supplier_id;
  public String properties_value;
  public String i_id;
  public String brand;
  public String sort;
  public String bin;
  /**
   * Null unless assigned.
   */
  public List<String> sku_ids;
  /**
   * False by default.
   */
  public boolean show_bin;
  public String seller_id;
  public String brand_id;
  public String sku_name;
  public String whType;  //残次品标识
  public String vc_name;
}
