/*
 * Filter and paging criteria for a visit search. All filters are strings that start as null, and
 * paging starts at the first page with 10 rows.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

public class VisitSearchParameter {

    public String cus_buyer_id;
    public String buyer_id;
    public String creator_name; //访问人
    public String visit_date_begin; //开始时间
    public String visit_date_end; //结束时间
    public String contacter; //联系人
    public String receive_type; //系列
    public String type; //访问方式
    public String iskeyman; //是否联系过关键干系人；0-未联系：1-已联系
    public String isvalid; //是否是有效走访；0-无效；1-有效；
    public int page_size = 10;
    /**
     * Paging counts from 1, so 1 is the first page, not 0.
     */
    public int page_index = 1;

}
