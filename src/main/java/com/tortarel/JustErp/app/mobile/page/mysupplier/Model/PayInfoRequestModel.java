/*
 * Serializable query criteria for a pay-info search covering paging, date range, key field,
 * status, shop and question filters. Fields start at page 1 with 20 rows, keyed by o_id and dated
 * by order_date, and callers overwrite them before use.
 */
package com.tortarel.JustErp.app.mobile.page.mysupplier.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class PayInfoRequestModel implements Serializable{
    public int PageIndex =1;
    public int PageSize =20;
    public String Date_begin;
    public String Date_end;
    public String  SearchType;
    public String KeyType="o_id";
    public String KeyTypeName;
    public String  SendSearch;
    public ArrayList<String> Status;
    public ArrayList<Integer> ShopId;
    public ArrayList<String> QuestionType;
    public String  Receiver;
    /**
     * OrderId starts as the string "0", not null.
     */
    public String  OrderId="0";
    public String  DateType="order_date";
    public int type = 0;
    public String DateTypeName = "按订单时间筛选";
    public String ShopNames;
    public String SoId;

}
