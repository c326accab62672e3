/*
 * A shop sales query that adds goods tag, flag and label filters, each paired with a name list,
 * plus status codes and status names. The date type defaults to 1, with its matching label.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

import com.tortarel.JustErp.app.mobile.page.report.RequestBaseBean;

import java.util.ArrayList;

public class ShopSaleRequestBean extends RequestBaseBean {//实体对象
    public ArrayList<String> Tags;//商品标签
    public ArrayList<String> Flags;//商品标记
    public ArrayList<String> TagsStr;//商品标签名称
    public ArrayList<String> FlagsStr;//商品标记名称
    public int Datetype = 1;//时间类型
    public String DatetypeString = "发货日期";

    public ArrayList<String> Status;

    public ArrayList<String> StatusName;

    public ArrayList<String> Labels;//品类筛选
    public ArrayList<String> LabelStr;//品类筛选
}
