/*
 * Wraps a list of shop entries, which can be read either through the public field or through its
 * getter and setter.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;
import java.util.List;

public class ShopListModel implements Serializable {
    public List<ShopNameBean> shopList;

    public List<ShopNameBean> getShopList() {
        return shopList;
    }

    /**
     * Stores the list reference directly, without copying it.
     */
    public void setShopList(List<ShopNameBean> shopList) {
        this.shopList = shopList;
    }
}
