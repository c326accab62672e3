package com.tortarel.JustErp.app.stalls.refactor.model;

import java.io.Serializable;

/**
 * 支付结算信息(更新a页面) 支付方式信息（更新b页面）
 */

public class PayInfoModel implements Serializable{
    public String receiver_name;
    public String receiver_mobile;
    public String receiver_state;
    public String receiver_city;
    public String receiver_district;
    public String receiver_address;

    /**
     * Defaults to on-site pickup, so the logistics ID and name start empty rather than null.
     */
    public String shipment = "现场取货";// 配送方式
    public String lc_id="";// 物流商id
    public String lc_name="";// 物流商名称

    /**
     * Amounts are kept as strings; parse them before doing any arithmetic.
     */
    public String amount;        //订单输入框金额：    应付金额
    public String pay_amount;   // a页面的实收金额

    public String payment;// 第一支付方式
    public String pamount;// a页面的优惠金额

    public String freight;//  邮费

    public String payment2;//支付方式2
    public String pay_amount2;// a页面 支付方式2 的金额
}
