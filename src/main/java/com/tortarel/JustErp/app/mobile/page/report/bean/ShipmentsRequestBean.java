/*
 * Adds a shop list to the request fields inherited from RequestBaseBean.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

import com.tortarel.JustErp.app.mobile.page.report.RequestBaseBean;

import java.util.ArrayList;

public class ShipmentsRequestBean extends RequestBaseBean {//实体对象
    public ArrayList<String> Shops;//店铺数组
}
