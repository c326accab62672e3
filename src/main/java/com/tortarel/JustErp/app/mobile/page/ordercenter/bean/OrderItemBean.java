/*
 * Holds one order line, with quantity, amount and price kept as Strings.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

import com.tortarel.JustErp.common.util.StringUtil;

/**
 * 描述：订单ITEM信息
 */
public class OrderItemBean {

    public String name;
    public String qty;
    public String amount;
    public String properties_value;
    public String pic;
    public String sku_id;
    public String i_id;
    public String u_i_id;
    public String price;
    //退款状态
    public String refund_status;
    //是否是赠品
    public boolean is_gift;

    /**
     * Prefers u_i_id and falls back to i_id when StringUtil.isEmpty reports u_i_id empty.
     */
    public String getUIId() {
        if (StringUtil.isEmpty(u_i_id)) {
            return i_id;
        } else {
            return u_i_id;
        }
    }

}
