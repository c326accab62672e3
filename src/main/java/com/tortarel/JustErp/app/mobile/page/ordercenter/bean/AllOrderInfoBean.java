/*
 * Plain data holder for one order's full record, with a nested ItemsBean for each line item. It
 * covers identifiers, shop, buyer and receiver contact, money, logistics, invoice, distribution
 * and status fields. Nothing here computes or validates, and every field is public and filled from
 * outside. AllOrderInfoChildBean extends this class and declares many of the same names again.
 * Java hides fields rather than overriding them, so a value read through an AllOrderInfoBean
 * reference can differ from the same name read through the subclass.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

import java.util.List;

public class AllOrderInfoBean {

    //订单流水号
    public String so_id;
    /**
     * o_id is an int here but a String in AllOrderInfoChildBean, so the two hold separate values.
     */
    public int o_id;
    //公司编号
    public int co_id;
    //线上店铺ID
    public int shop_id;
    //线上店铺名字
    public String shop_name;

    //创建者
    public int creator;
    //创建者名称
    public String creator_name;

    //修改时间
    public String modified;
    //创建时间
    public String created;
    //订单日期
    public String order_date;

    //付款日期
    public String pay_date;
    //卖家备注
    public String remark;
    //卖家服务标记
    public String seller_flag;

    //客户留言
    public String buyer_message;
    //买家身份证
    public String reiceiver_idcard;
    public String receiver_idcard_type;

    //订单类型
    public String type;
    //店铺买家ID
    public String shop_buyer_id;
    public String shop_buyer_id_en;

    //是否已支付
    public boolean is_paid;
    //收货人(可能有星号)
    public String receiver_name;
    public String receiver_name_en;
    //收货市
    public String receiver_city;
    //收货县/区
    public String receiver_district;
    //收货地址
    public String receiver_address;
    //收货手机
    public String receiver_mobile;
    public String receiver_mobile_en;
    //固定电话
    public String receiver_phone;
    public String receiver_phone_en;

    //卖家是否发货
    public boolean is_up_send;
    //订单金额
    public double amount;
    //免邮金额
    public double free_amount;
    //运费
    public double freight;
    //实付金
    public double pay_amount;
    //预付款
    public double paid_amount;
    //商品总重量
    public double weight;
    /**
     * discount_rate is text rather than a number like the amounts above, so it must be parsed
     * before any calculation.
     */
    public String discount_rate;

    //修改者
    public int modifier;

    public String outer_pay_id;
    public String question_desc;

    public boolean is_presend;
    public boolean pay_confirmed;
    public int wms_co_id;
    public String seller_rate;
    public String shop_status;
    public String l_date;
    public String buyer_id;
    public String question_type;

    public int link_o_id;

    //订单状态
    public String status;
    //订单物流
    public String l_id;
    public String shipment;

    //物流的线上状态
    public String node;

    public boolean ix_x;
    /**
     * Unlike the boolean flags around them, is_cod and seller_can_rate are Strings, so they carry
     * whatever text was supplied instead of true or false.
     */
    public String is_cod;
    public String seller_can_rate;

    public String as_id;
    public String plan_delivery_date;

    public boolean is_invoice;
    public String invoice_title;
    public String invoice_type;

    public boolean is_merge;
    public String merge_so_id;
    public String tag;

    //订单是否可拆分
    public boolean is_split;
    //子订单ID
    public long split_id;

    public String is_print;
    public String status_text;

    public String lc_id;
    public String wms_co_name;

    public String is_print_express;

    public String send_date;

    public String drp_amount;//分销佣金金额
    public String drp_co_id;//分销商ID
    public String drp_type;//分销商合作类型
    /**
     * This one declaration creates two String fields; drp_co_id_to is hidden in the subclass by a
     * field that defaults to the empty string.
     */
    public String drp_co_name, drp_co_id_to; //分销商ID,Name ,如果是关联，那这里就会显示  关联ID,name
    /**
     * drp_co_id_from is an int here but a String defaulting to the empty string in
     * AllOrderInfoChildBean.
     */
    public int drp_co_id_from;

    public String cancel_type;
    public String cancel_desc;
    public String invoice_data;

    public String l_id_type;//运单类型
    public String currency;//国家货币
    public String logistics_company;//物流公司
    public String f_weight;//料品规格重量
    public String buyer_tax_no;//客户税号
    public boolean is_question;//是否有问题件

    public String _receiver_mobile;
    public String _receiver_phone;
    /**
     * The subclass redeclares items as a list of AllOrderSkuInfo, so this ItemsBean list is only
     * reached through the base type.
     */
    public List<ItemsBean> items;
    public String skus;
    public String presend_status;
    public String modifier_name;
    public String save_hashcode;
    public String calc_time;
    public String buyer_rate;
    public String ts;
    public String big_to;
    public String end_time;
    public String order_from;
    public String sender_address;
    public String shop_site;
    public String l_status;
    public String labels;
    public String receiver_state;
    public String receiver_country;
    public String receiver_zip;

    /**
     * ItemsBean keeps qty, amount and price numeric, while AllOrderSkuInfo stores amount and price
     * as Strings.
     */
    public static class ItemsBean {
        public String name;
        public String pic;
        public String sku_id;
        public int qty;
        public double amount;
        public double price;
        public String properties_value;
    }
}
