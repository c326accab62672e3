/*
 * Serializable cost-price record for a SKU over a begin/end range with a remark; every field is a
 * string left null until set.
 */
package com.tortarel.JustErp.app.mobile.page.other.model;

import java.io.Serializable;

public class SkuHistoryPriceBean implements Serializable {

    public String begin_date;
    public String end_date;
    public String cost_price;
    public String remark;
    public String sku_id;
}
