/*
 * Plain holder for a warehouse id and name, both strings.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

/**
 * 描述：仓库信息
 */

public class OrderWareHouseBean {

    public String id;
    public String name;
}
