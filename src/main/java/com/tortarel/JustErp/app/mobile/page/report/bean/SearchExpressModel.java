/*
 * Serializable express-report search state in which ids, dates and paging are all Strings. It
 * defaults to empty ids, page "1" and size "600", and the name lists start null.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchExpressModel implements Serializable {
    public String start = "";
    public String end = "";
    public String shopIds = "";
    public String fxIds = "";//分销ids
    public ArrayList<String> fxNameList;//分销name
    public ArrayList<String> shopNameList;//shop name
    public String pageIndex = "1";
    public String pageSize = "600";
    public int reportIndex = -1;
    public String reportValue = "日期";
}
