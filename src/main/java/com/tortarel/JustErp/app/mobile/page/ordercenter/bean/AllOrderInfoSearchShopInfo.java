/*
 * Holds one shop for a search filter plus a UI selection flag, with identity defined by shop_id
 * alone.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

public class AllOrderInfoSearchShopInfo {

    public String shop_site;
    public String shop_type;
    public String shop_name;
    public String shop_url;
    //公司编号
    public int co_id;
    //线上店铺ID
    public int shop_id;
    //创建时间
    public String created;
    //修改时间
    public String modified;

    public boolean isSelected = false;

    @Override
    public boolean equals(Object obj) {
        // Two instances with the same shop_id are equal even when their names or isSelected
        // differ, and hashCode returns shop_id to stay consistent with this.
        if (obj instanceof AllOrderInfoSearchShopInfo) {
            return ((AllOrderInfoSearchShopInfo) obj).shop_id == this.shop_id;
        }
        return super.equals(obj);

    }

    @Override
    public int hashCode() {
        return shop_id;
    }
}
