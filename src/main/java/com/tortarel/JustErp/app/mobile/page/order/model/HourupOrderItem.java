/*
 * One row of an hourly order list; each field name matches an entry in the orderFlds list that
 * OrderListRequest builds, so renaming a field needs the same change there.
 */
package com.tortarel.JustErp.app.mobile.page.order.model;

import java.math.BigDecimal;

public class HourupOrderItem {

    //单据号
    public String so_id;
    //创建时间
    public String order_date;
    //状态
    public String status;
    //状态
    public String status_text;
    //订单流水号
    public String serial_number;
    //入库单号
    public String io_id;

    //物流状态
    public String logistics_status;
    public String co_id;
    /**
     * A long, while the other ids here are strings.
     */
    public long o_id;
    //物流单号
    public String l_id;
    //商品主图
    public String first_item_pic;
    //商品名称
    public String first_item_name;
    //商品数量
    public String item_count;
    //平台Logo
    public String site_small_logo;
    public String shop_name;
    //收件人
    public String receiver_name;
    //手机
    public String receiver_mobile;
    //地址
    public String full_address;
    //订单总额
    public BigDecimal paid_amount;

    //是否统仓
    public boolean is_delivery;
    //计划发货时间
    public String plan_delivery_date;
    public boolean is_pre_order;


    public String wms_co_id;
    public String owner_co_id;


}
