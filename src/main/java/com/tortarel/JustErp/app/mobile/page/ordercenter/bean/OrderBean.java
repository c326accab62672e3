/*
 * Holds one order's summary and line items, plus an isCheck flag for batch selection that starts
 * false; the amounts are Strings.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

import java.util.ArrayList;

/**
 * 描述：订单ITEM信息
 */
public class OrderBean {

    public String so_id;
    public int o_id;
    public String currency;
    public String status_text;
    public String pay_amount;
    public String paid_amount;
    public ArrayList<OrderItemBean> items;
    //批量操作, 是否选中
    public boolean isCheck = false;

    public String question_desc;
    public String question_type;

    @Override
    public String toString() {
        // Leaves out currency, the amounts and the question fields, and items print through
        // OrderItemBean's default Object toString, which shows the class name and hash.
        return "OrderBean{" +
                "so_id='" + so_id + '\'' +
                ", o_id=" + o_id +
                ", status_text='" + status_text + '\'' +
                ", items=" + items +
                ", isCheck=" + isCheck +
                '}';
    }
}
