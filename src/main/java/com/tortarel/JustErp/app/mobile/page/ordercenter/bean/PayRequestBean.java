/*
 * Holds one payment record as private fields behind plain getters and setters. The fields are the
 * order id, payment method, date, external transaction number, amount, buyer and seller accounts,
 * and account type. Field names are capitalised except sellerAccount, but each accessor follows
 * standard bean naming. No setter validates or converts its input.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

public class PayRequestBean {

    /**
     * 订单ID
     */
    private long Oid;
    /**
     * 支付方式
     */
    private String Payment;

    /**
     * 支付日期
     */
    private String PayDate;

    /**
     * 外部支付交易号
     */
    private String OuterPayId;

    /**
     * 支付金额
     */
    private String Amount;

    /**
     * 买家帐号
     */
    private String BuyerAccount;

    /**
     * 支付帐号类型
     */
    private int PayType;
    /**
     * 卖家帐号
     */
    private String sellerAccount;

    /**
     * Oid is a long, wider than the int o_id used by the order beans.
     */
    public long getOid() {
        return Oid;
    }

    public void setOid(long oid) {
        Oid = oid;
    }

    public String getPayment() {
        return Payment;
    }

    public void setPayment(String payment) {
        Payment = payment;
    }

    public String getPayDate() {
        return PayDate;
    }

    public void setPayDate(String payDate) {
        PayDate = payDate;
    }

    public String getOuterPayId() {
        return OuterPayId;
    }

    public void setOuterPayId(String outerPayId) {
        OuterPayId = outerPayId;
    }

    /**
     * Amount is text, so a value such as 12.50 keeps its trailing zero as given.
     */
    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getBuyerAccount() {
        return BuyerAccount;
    }

    public void setBuyerAccount(String buyerAccount) {
        BuyerAccount = buyerAccount;
    }

    /**
     * PayType is 0 until setPayType is called.
     */
    public int getPayType() {
        return PayType;
    }

    public void setPayType(int payType) {
        PayType = payType;
    }

    public String getSellerAccount() {
        return sellerAccount;
    }

    public void setSellerAccount(String sellerAccount) {
        this.sellerAccount = sellerAccount;
    }
}
