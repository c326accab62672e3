package com.tortarel.JustErp.app.wms.erp.checkout.model;

import java.io.Serializable;

/**
 * 功能：出库头部信息
 */
public class CheckoutMultiInfoBean implements Serializable {
    /**
     * Same header text as Checkout2InfoBean, plus package, total quantity and wave remark text.
     */
    public String oIdText;//单号
    public String pickUserText;//拣货员
    public String lcText;//物流公司
    public String binIdText;//货位
    public String remarkText;//文字
    public String packageInfoText;//文字
    public String qtyAllText;//文字
    public String partnerText;//(分销商)
    public String giftText;//(赠品)
    public String orderCheckedText;//订单出库进度
    public String productCheckedText;//商品出库进度
    public String waveRemarkText;
}
