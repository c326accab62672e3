/*
 * One option for the order search grid: a label, a checked state that the grid adapter writes back
 * when it is toggled, and an optional tag.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

/**
 * 订单搜索下拉选择页面中的Item
 */
public class OrderSearchItemBean{

    //名称
    public String mName;
    //是否被选中
    public boolean mIsChecked;
    //标签
    public String tag;

    public OrderSearchItemBean() {
    }

    public OrderSearchItemBean(String name, boolean ischecked) {
        this.mName = name;
        this.mIsChecked = ischecked;
    }

    public OrderSearchItemBean(String name, String tag, boolean ischecked) {
        this.mName = name;
        this.mIsChecked = ischecked;
        this.tag = tag;
    }
}
