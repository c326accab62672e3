package com.tortarel.JustErp.app.wms.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a quick-sale wave's "skuSn" array: an order, the SKU ids in it and the unique
 * codes printed for it. Read with fastjson, so the property names follow the JSON keys.
 */
public class SkuSnListModel {
    private String orderId;
    private List<String> skuList = new ArrayList<>();
    private List<String> skuSnList = new ArrayList<>();

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public List<String> getSkuList() {
        return skuList;
    }

    public void setSkuList(List<String> skuList) {
        this.skuList = skuList;
    }

    public List<String> getSkuSnList() {
        return skuSnList;
    }

    public void setSkuSnList(List<String> skuSnList) {
        this.skuSnList = skuSnList;
    }
}
