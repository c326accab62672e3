/*
 * Request for a page of hourly orders: a fixed list of fields to return, paging, date and id
 * filters, and status filters. buildTabParam turns a tab key into countType and, for the sent and
 * cancelled tabs, also adds an order status. Because the add methods only append, filters from an
 * earlier tab stay until clearStatus runs.
 */
package com.tortarel.JustErp.app.mobile.page.order.model;

import java.util.ArrayList;
import java.util.List;

public class OrderListRequest {
    /**
     * Filled by the constructor; HourupOrderItem has a field for each entry.
     */
    public List<String> orderFlds;

    public int pageIndex;
    public int pageSize;

    public String date_begin;
    public String date_end;
    public String dateType;
    //空值为全部
    public List<String> status;
    public String orderId;
    public String orderType;
    public String countType;
    public String soId;
    public String lId;

    /**
     * Left null until addLogisticsStatus first runs, unlike status, which the constructor creates.
     */
    public List<String> logisticsStatus;


    public OrderListRequest(){
        orderFlds = new ArrayList<>();
        orderFlds.add("o_id");
        orderFlds.add("so_id");
        orderFlds.add("status");
        orderFlds.add("status_text");
        orderFlds.add("serial_number");
        orderFlds.add("first_item_pic");
        orderFlds.add("first_item_name");
        orderFlds.add("logistics_status");
        orderFlds.add("plan_delivery_date");
        orderFlds.add("order_date");
        orderFlds.add("site_small_logo");
        orderFlds.add("shop_name");
        orderFlds.add("receiver_name");
        orderFlds.add("receiver_mobile");
        orderFlds.add("full_address");
        orderFlds.add("item_count");
        orderFlds.add("paid_amount");
        orderFlds.add("is_delivery");
        orderFlds.add("is_pre_order");
        orderFlds.add("co_id");
        orderFlds.add("wms_co_id");
        orderFlds.add("owner_co_id");
        orderFlds.add("l_id");
        orderFlds.add("io_id");

        status = new ArrayList<>();
    }

    /**
     * Creates the list when null, skips duplicates and returns this so calls can be chained.
     */
    public OrderListRequest addOrderStatus(String status){
        if(this.status==null){
            this.status = new ArrayList<>();
        }
        if(!this.status.contains(status)){
            this.status.add(status);
        }

        return this;
    }

    public OrderListRequest addLogisticsStatus(String logisticsStatus){
        if(this.logisticsStatus==null){
            this.logisticsStatus = new ArrayList<>();
        }
        if(!this.logisticsStatus.contains(logisticsStatus)){
            this.logisticsStatus.add(logisticsStatus);
        }

        return this;
    }

    /**
     * Empties both lists but keeps them, and leaves countType unchanged.
     */
    public void clearStatus() {
        if (status != null)
            status.clear();

        if (logisticsStatus != null)
            logisticsStatus.clear();
    }


    /**
     * tab must be non-null, since a switch on a null String throws NullPointerException; an
     * unknown key leaves countType as it was. E.g. SENT and then CANCEL without clearStatus leave
     * status holding both Sent and Cancelled.
     */
    public void buildTabParam(String tab){
        //LogisticsQuestionCount 配送异常
//        GrapOrderCount 待接单
//        PickingCount 待拣货
//        PickupCount  待取货
//        DeliveringCount  配送中
//        QuestionCount 待处理
//        SentCount 已配送
//        CancelledCount 配送取消
        switch (tab) {
            case Hourup.Tab.ALL:
                countType = "";
                break;
            case Hourup.Tab.WAIT_GRAB:
                countType = "GrapOrderCount";
                break;
            case Hourup.Tab.WAIT_PICK:
                countType = "PickingCount";
                break;
            case Hourup.Tab.WAIT_PICKUP:
                countType = "PickupCount";
                break;
            case Hourup.Tab.DELIVERYING:
                countType = "DeliveringCount";
                break;
            case Hourup.Tab.ORDER_ERROR:
                countType = "QuestionCount";
                break;
            case Hourup.Tab.DELIVERY_ERROR:
                countType = "LogisticsQuestionCount";
                break;
            case Hourup.Tab.SENT:
                countType = "SentCount";
                addOrderStatus(OrderStatus.Sent);
                break;
            case Hourup.Tab.CANCEL:
                countType = "CancelledCount";
                addOrderStatus(OrderStatus.Cancelled);

                break;

        }
    }

}
