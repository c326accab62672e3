package com.tortarel.JustErp.app.wms.erp.checkout.model;

/**
 * 功能：出库头部信息
 */
public class Checkout2InfoBean {
    /**
     * Every field is a String, so progress values are held as display text, not numbers.
     */
    public String oIdText;//单号
    public String pickUserText;//拣货员
    public String lcText;//物流公司
    public String binIdText;//货位
    public String remarkText;//文字
    public String partnerText;//(分销商)
    public String giftText;//(赠品)
    public String orderCheckedText;//订单出库进度
    public String productCheckedText;//商品出库进度
}
