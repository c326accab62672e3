/*
 * Holds report search conditions: item id, shops, date range and type, status, paging, and user
 * and type ids. Every list field starts empty rather than null.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

import java.util.ArrayList;
import java.util.List;

public class ReportFormSearchConditionBean {
    public String iid;
    public List<Integer> Shops=new ArrayList<>();
    public String FromDate;
    public int Datetype;
    public String ToDate;

    public List<String> Status=new ArrayList<>();
    public int PageSize;
    public int PageIndex;
    public List<Integer> userIds=new ArrayList<>();
    public List<Integer> typeIds=new ArrayList<>();
}
