/*
 * Serializable report query: page 1 of 20 rows, selected shop ids and names, a date range, and
 * report index -1 by default.
 */
package com.tortarel.JustErp.app.mobile.page.report;

import java.io.Serializable;
import java.util.ArrayList;

public class RequestBaseBean  implements Serializable {

	public int PageIndex = 1;
	public int PageSize = 20;
	public ArrayList<Integer> Shops;
	public String FromDate;
	public String ToDate;
	public int ReportIndex = -1;
	public String ReportValue = "日期";
	public String shopNames;
	
}
