/*
 * Request fields for loading plan purchase suggestions: a beginQty to endQty quantity pair, shop
 * ids (an empty list by default), and item, sku, name and purchaseCoId filters.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoadPlanPurchaseSuggestReqBean implements Serializable {
    public int beginQty;
    public int endQty;
    public List<Integer> shopIds = new ArrayList<>();
    public String iId;
    //商品Id
    public String skuId;
    public String name;
    public String purchaseCoId;
}
