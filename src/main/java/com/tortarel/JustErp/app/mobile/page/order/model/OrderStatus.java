/*
 * Order status codes with their display labels, plus a lookup from date-filter keys to labels.
 */
package com.tortarel.JustErp.app.mobile.page.order.model;

import com.tortarel.JustErp.common.util.StringUtil;

public class OrderStatus {

    public static final String All                 = "";
    public static final String WaitPay          = "WaitPay";            //待付款
    public static final String WaitConfirm          = "WaitConfirm";            //已付款待审核
    public static final String WaitFConfirm         = "WaitFConfirm";            //财务审核待财审
    public static final String Delivering         = "Delivering";    //发货中（打单拣货）
    public static final String WaitDeliver          = "WaitDeliver";            //已审核待配快递
    public static final String Sent                 = "Sent";            //已发货
    public static final String Question                 = "Question";            //异常
    public static final String WaitOuterSent                 = "WaitOuterSent";            //等供销商|外仓发货
    public static final String Cancelled                 = "Cancelled";            //已取消
    public static final String Merged                 = "Merged";            //被合并
    public static final String Split                 = "Split";            //被拆分

    /**
     * Parallel to searchTypeArray by index, with eleven entries each; WaitDeliver comes before
     * Delivering in both arrays, unlike the order of the constants above.
     */
    public static String[] statuTagArray = {"待付款","已付款待审核", "财务审核-已审核待财审", "已审核待配快递", "发货中（打单拣货）", "已发货", "异常", "等供销商|外仓发货","已取消","被合并","被拆分"};
    public static String[] searchTypeArray = {WaitPay, WaitConfirm, WaitFConfirm, WaitDeliver, Delivering, Sent, Question, WaitOuterSent, Cancelled, Merged, Split };



    public static String getStatusName(String type){
        int statusIndex = getStatusIndex(type);

        return statuTagArray[statusIndex];
    }

    /**
     * Case-insensitive linear search; an unmatched code, including All, yields 0 and so the label
     * paired with WaitPay. E.g. "sent" gives index 5.
     */
    private static int getStatusIndex(String type) {
        int index = 0;
        for (int i = 0; i < searchTypeArray.length; i++) {
            if(StringUtil.equalsIgnoreCase(searchTypeArray[i],type)){
                index = i;
                break;
            }
        }

        return   index>=0?index:0;
    }


    /**
     * Compares case-insensitively against four keys; any other value falls back to the order-date
     * label. E.g. "SEND_DATE" gives the send-date label and "foo" the order-date one.
     */
    public static String getDateTypeName(String dateType){
        String dateName = "按订单时间筛选";
        if(StringUtil.equalsIgnoreCase(dateType,"order_date")){
            dateName = "按订单时间筛选";
        }else if(StringUtil.equalsIgnoreCase(dateType,"send_date")){
            dateName = "按发货时间筛选";
        }else if(StringUtil.equalsIgnoreCase(dateType,"pay_date")){
            dateName = "按付款时间筛选";
        }else if(StringUtil.equalsIgnoreCase(dateType,"plan_delivery_date")){
            dateName = "按计划发货时间筛选";
        }
        return   dateName;
    }
}
