/*
 * Logistics status codes and their display labels.
 */
package com.tortarel.JustErp.app.mobile.page.order.model;

import com.tortarel.JustErp.common.util.StringUtil;

public class LogisticsStatus {

    public static final String All                 = "";
    public static final String none               = "none";              //未知
    public static final String waiting             = "waiting";             //待商家接单
    public static final String picking             = "picking";             //待商家拣货
    public static final String calling             = "calling";             //待呼叫骑手
    public static final String rider_waiting      = "rider_waiting";       //待骑手接单
    public static final String rider_pickup = "rider_pickup";       //待骑手取货
    public static final String rider_delivery     = "rider_delivery";      //骑手已取货（配送中）
    public static final String completed     = "completed";      //已完成
    public static final String cancelled    = "cancelled";     //配送取消
    public static final String question = "question";      //配送异常

    /**
     * Parallel to typeArray: the label at index i belongs to the code at index i, so both arrays
     * must change together.
     */
    public static String[] tagArray = {"未知", "待商家接单", "待商家拣货", "待呼叫骑手", "待骑手接单", "待骑手取货", "骑手已取货(配送中)", "已完成","配送取消","配送异常"};

    public static String[] typeArray = {none, waiting,picking,calling,rider_waiting,rider_pickup,rider_delivery,completed,cancelled,question};



    public static String getStatusName(String type){
        int statusIndex = getStatusIndex(type);

        return tagArray[statusIndex];
    }

    /**
     * Linear case-insensitive search; when nothing matches, including for All, it returns 0, so
     * getStatusName falls back to the label paired with none. E.g. "PICKING" gives index 2 and the
     * label at that index.
     */
    private static int getStatusIndex(String type) {
        int index = 0;
        for (int i = 0; i < typeArray.length; i++) {
            if(StringUtil.equalsIgnoreCase(typeArray[i],type)){
                index = i;
                break;
            }
        }

        return   index;
    }
}
