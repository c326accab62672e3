package com.tortarel.JustErp.lib.utils.model;

/**
 * A sub-pack of a pack: its sku id, how many it holds and its unit.
 */
public class SubSkuModel {
    public String skuId;
    public int qty;
    public String Unit;
}
