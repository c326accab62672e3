/*
 * Collects order query parameters in capitalised fields. The Status, ShopId and QuestionType lists
 * start empty rather than null, so filters can be added without a null check.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：传给得到数据的条件
 */
public class OrderCenterSearchConditionBean {

    public String SendSearch;
    //页码大小
    public int PageSize;
    //页码
    public int PageIndex;
    //收货人
    public String Receiver;
    //订单状态
    public List<String> Status = new ArrayList<>();
    //内部单号
    public long OrderId;
    //查询类别
    public String SearchType;
    //搜索的店铺
    public List<Integer> ShopId = new ArrayList<>();

    /**
     * Dates are plain Strings, and no format is enforced here.
     */
    public String Date_begin;

    //搜索关键类型
    public String KeyType;

    public String Date_end;

    public String SoId;

    //订单问题标记
    public List<String> QuestionType = new ArrayList<>();
}
