/*
 * A serializable report search request that defaults to page 1 of 10 rows, date type 1 and an
 * empty status list. The shop, user and type id arrays start null.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportSearchRequestedBean implements Serializable {

    public String iid;
    public int[] Shops;
    public String FromDate;
    public int PageSize =10;
    public int PageIndex =1;

    public String ToDate;
    public int Datetype =1;
    public List<String> Status = new ArrayList<>();
    public int[] userIds;
    public int[] typeIds;


}
