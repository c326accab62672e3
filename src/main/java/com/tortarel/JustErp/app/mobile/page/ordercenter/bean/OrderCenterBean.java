/*
 * Describes one tile on the order home screen: a key, a display name, a count starting at 0, and
 * an icon path chosen from the key.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

/**
 * 描述：订单主页信息
 */
public class OrderCenterBean {
    public String mKey;
    public String mName;
    public int mValue = 0;
    public String mUrl;

    public OrderCenterBean() {
    }

    public OrderCenterBean(String key) {
        mKey = key;
        // Keys are matched exactly and case-sensitively, so an unknown or null key leaves mUrl
        // null, and neither constructor sets mName. For example, manualorder maps to
        // order_handwork.png, whose file name differs from the key.
        if ("waitconfirm".equals(key)) {
            mUrl = "ordercenter/order_waitconfirm.png";
        } else if ("message".equals(key)) {
            mUrl = "ordercenter/order_message.png";
        } else if ("merge".equals(key)) {
            mUrl = "ordercenter/order_merge.png";
        } else if ("waitdeliver".equals(key)) {
            mUrl = "ordercenter/order_waitdeliver.png";
        } else if ("question".equals(key)) {
            mUrl = "ordercenter/order_question.png";
        } else if ("remark".equals(key)) {
            mUrl = "ordercenter/order_remark.png";
        } else if ("waitfconfirm".equals(key)) {
            mUrl = "ordercenter/order_waitfconfirm.png";
        } else if ("manualorder".equals(key)) {
            mUrl = "ordercenter/order_handwork.png";
        } else if ("orderpick".equals(key)) {
            mUrl = "ordercenter/order_pick.png";
        }
    }

    @Override
    public String toString() {
        return "OrderCenterBean{" +
                "mKey='" + mKey + '\'' +
                ", mName='" + mName + '\'' +
                ", mValue=" + mValue +
                ", mUrl='" + mUrl + '\'' +
                '}';
    }
}
