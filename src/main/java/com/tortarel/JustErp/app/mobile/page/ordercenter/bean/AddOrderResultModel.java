/*
 * Plain holder for three order identifiers, all kept as Strings.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

public class AddOrderResultModel {
    public String so_id;// 订单交易号
    public String co_id;// 公司ID
    public String o_id;
}
