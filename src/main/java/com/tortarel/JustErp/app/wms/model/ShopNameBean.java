/*
 * Holds a shop's display name and id.
 */
package com.tortarel.JustErp.app.wms.model;

public class ShopNameBean {
    public String name; // 店铺名称
    public String id; // 店铺id
}
