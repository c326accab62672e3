/*
 * One merchant list row: name, creation text, status and enabled state with display texts, tt id
 * and text, and rowNum.
 */
package com.tortarel.JustErp.app.mobile.page.supplier.model;

public class MerchantModel {
    public String created;//创建时间
    public int co_id;
    public int tt_id;
    public String tt_desc;

    public String status;// 认证状态
    public String status_desc;
    public boolean enabled;// 启用状态
    public String enabled_desc;

    public String name;

    public int rowNum;
}
