/*
 * Serializable holder of one payment line of an order. Every value is stored as a string with a
 * getter and setter, the amount included.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

import java.io.Serializable;

/**
 * 订单支付明细的一条记录：支付方式、外部支付单号、金额、支付时间
 */
public class OrderPayItemsBean implements Serializable {
    private String payment;
    private String outerPayId;
    /**
     * Text, not a number: summing or comparing amounts needs parsing by the caller, and no
     * rounding or currency rule applies here.
     */
    private String amount;
    private String payDate;

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getOuterPayId() {
        return outerPayId;
    }

    public void setOuterPayId(String outerPayId) {
        this.outerPayId = outerPayId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }
}
