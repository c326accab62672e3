/*
 * A serializable sales query with shop ids and a date range. It defaults to page 1, 10 rows, date
 * type 1 and an empty status list.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SaleRequestBean implements Serializable {

    public int[] Shops;
    public String FromDate;
    public String ToDate;
    public int PageSize =10;
    public int PageIndex =1;
    public int Datetype =1;
    public   List<String> Status = new ArrayList<>();

}
