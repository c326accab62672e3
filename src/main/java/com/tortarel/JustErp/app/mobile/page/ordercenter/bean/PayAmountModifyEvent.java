/*
 * Carries an order id string and an amount; the no-argument constructor leaves oid null and
 * pay_mount at 0.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

public class PayAmountModifyEvent {
    public PayAmountModifyEvent() {
    }


    public PayAmountModifyEvent(String oid, double pay_mount) {
        this.oid = oid;
        this.pay_mount = pay_mount;
    }

    public String oid;
    public double pay_mount;

}
