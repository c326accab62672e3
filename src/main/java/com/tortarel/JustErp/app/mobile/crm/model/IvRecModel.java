/*
 * One visit record as returned by the visit list, plus a local folded flag for display.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

/**
 * 拜访记录列表模型
 */

public class IvRecModel {
    public String visit_date;//拜访日期/拜访时间
    public int buyer_id;
    public String contacter; //拜访联系人
    public String contents;        //沟通信息
    public int creator;
    public String creator_name; //拜访员
    public String created;
    public String cus_buyer_id;
    public boolean iskeyman;//是否关键人
    public boolean isvalid;
    public int rn__;
    public String type; // 拜访类型
    public int v_id;
    public int co_id;
    /**
     * Starts true on each new instance, so records are shown folded until changed.
     */
    public boolean folded = true; // 是否已折叠
}
