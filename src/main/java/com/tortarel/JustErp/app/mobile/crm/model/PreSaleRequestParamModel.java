/*
 * Carries the editable fields of a pre-sale record as public String fields, with no accessors and
 * no logic. Ids such as ps_id, saler_id and buyer_id are held as text, and any field left unset
 * stays null.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

public class PreSaleRequestParamModel {

    /**
     * 客户名称
     */
    public String c_name;

    public String city;

    public String cus_address;

    /**
     * 日订单量
     */
    public String dayqty;

    public String district;

    /**
     * 实施使用地区id
     */
    public String implement_area_id;

    /**
     * 预售专员id
     */
    public String presaler_id;

    /**
     * A String here but an int in PreSaleModel.DataBean, so moving the id between the two needs
     * explicit parsing or formatting.
     */
    public String ps_id;

    /**
     * 失败原因
     */
    public String reason;

    /**
     * 备注
     */
    public String remark;

    /**
     * 申请日期
     */
    public String request_time;

    /**
     * 主售id
     */
    public String saler_id;

    /**
     * 状态
     */
    public String state;

    public String cus_whinfor;

    public String buyer_id;

    public String cus_name;

    public String cus_business;

    public String cus_situation;

}
