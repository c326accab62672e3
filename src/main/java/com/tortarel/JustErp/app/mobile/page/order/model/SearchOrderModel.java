package com.tortarel.JustErp.app.mobile.page.order.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchOrderModel implements Serializable {

    /**
     * Paging starts at 1 with 20 rows, the same defaults as ClientListRequestModel.
     */
    public int PageIndex=1;
    public int PageSize=20;
    public String KeyType="o_id";// o_id 系统单号 so_id短号   l_id快递单号  outer_oi_id外部单号
    public String KeyTypeName;// 系统单号
    public String SoId;//单号 12345678
    public String OrderId="0";
    public String Receiver;//收件人 nick
    public String SendSearch;
    public String Date_begin;// 开始时间 2017-07-21 18:42:34
    public String Date_end;// 结束时间 2017-08-22 18:42:34
    public String DateType="order_date";// 选择具体时间order_date下单 pay_date付款  send_date发货时间
    /**
     * This default is the label OrderStatus.getDateTypeName gives for "order_date". Change
     * DateType and DateTypeName together.
     */
    public String DateTypeName="按订单时间筛选" ;

    /**
     * ShopsSelectWindow commits ids and a "|"-joined name string, the same shape as ShopId and
     * ShopNames.
     */
    public ArrayList<Integer> ShopId;
    public String ShopNames;
    public ArrayList<String> DrpCoId;
    public String DrpCoIdName;
    public String DrpCoIdToName;
    public ArrayList<String> DrpCoIdTo;
    public ArrayList<String> Status ;// 待付款 全部 已付款待审核 财务审核-已审核待财审 已审核待配快递 发货中（打单拣货） 已发货 异常 等供销商|外仓发货
    public ArrayList<String> QuestionType ;// 售中异常类型：
    public String SearchType ;//none无 WaitConfirm待审订单 Delivering待发货订单 Sent已出库订单 WaitOuterSent 等供销商|外仓发货 Split已快递拆单 Merged合并订单 Question异常订单 Cancelled 已作废订单 WaitPay待付款订单 （注意：当前选中哪个类型 就传那个类型的，所有类型=none）
    public int type = 0;//type=0全部；type=1异常单；type=2留言单
    public String  labels = "";//   全部标记为传空
    public String  nolabels = "";//   全部标记为空""也需要传
}
