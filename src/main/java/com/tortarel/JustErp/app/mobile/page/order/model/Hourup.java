/*
 * Holds the tab keys for the hourly delivery order screens.
 */
package com.tortarel.JustErp.app.mobile.page.order.model;

public class Hourup {

    /**
     * 配送状态
     */
    public interface Tab {
        
        /**
         * Interface fields are implicitly static final constants, so
         * OrderListRequest.buildTabParam can use them as switch labels; every value must stay
         * distinct, and ALL is the empty string.
         */
        String ALL          = "";
        String ORDER_ERROR  = "order_error";            //待处理订单
        String WAIT_GRAB      = "wait_grab";            //待接单
        String WAIT_PICK    = "wait_pick";              //待拣货
        String WAIT_PICKUP    = "wait_pickup";          //待取货
        String DELIVERYING  = "deliverying";            //配送中
        String DELIVERY_ERROR = "delivery_error";       //配送异常
        String SENT         = "sent";                   //已完成
        String CANCEL       = "cancel";                 //配送取消

    }
}
