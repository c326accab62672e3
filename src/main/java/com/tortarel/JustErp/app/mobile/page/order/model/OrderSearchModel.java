/*
 * Serializable search filters for orders.
 */
package com.tortarel.JustErp.app.mobile.page.order.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderSearchModel implements Serializable {
   public String orderId;
   public String date_begin;
   public String date_end;
   public String dateType;
   public String lId;
   public String soId;
   public String orderType;

   public ArrayList<String> status ;

   public ArrayList<String> logistics_status ;

   /**
    * Lists start empty rather than null, and dateType defaults to order_date, which
    * OrderStatus.getDateTypeName maps to the order-date label.
    */
   public OrderSearchModel(){
        status = new ArrayList<>();
        logistics_status = new ArrayList<>();
        dateType = "order_date";
    }

}
