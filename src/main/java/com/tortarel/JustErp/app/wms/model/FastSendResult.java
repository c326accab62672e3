/*
 * Result with an order count string and the list of order info entries.
 */
package com.tortarel.JustErp.app.wms.model;

import java.util.List;

public class FastSendResult {

    public String orderCount;
    public List<OrderInfoEntity> orderInfo;

    /**
     * Returns "" for a null or empty list, and also "" if reading the first entry throws.
     */
    public String getFirstExpressName(){
        if(orderInfo == null || orderInfo.isEmpty()) return "";
        try{
            return orderInfo.get(0).logisticsCompany;
        }catch (Throwable e){
            e.printStackTrace();
            return "";
        }
    }

    public static class OrderInfoEntity {

        public int oId;//订单id
        public int ioId;
        public String logisticsCompany;//物流公司
    }
}
