/*
 * Request body for adding a visit record, with every field held as a string and a toString that
 * lists all five fields.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

public class AddInterviewRequestModel {
    public String visit_date;  //   拜访时间  yyyy-MM-dd HH:mm
    public String contacter; //  联系人
    public String type;   // 拜访方式
    /**
     * Held as a String, so the text "true" or "false" is sent, not a JSON boolean.
     */
    public String iskeyman;   //是否关键人（是/否 类型为 true ，false）
    public String contents;// 拜访内容

    @Override
    public String toString() {
        return "AddInterviewRequestModel{" +
                "visit_date='" + visit_date + '\'' +
                ", contacter='" + contacter + '\'' +
                ", type='" + type + '\'' +
                ", iskeyman='" + iskeyman + '\'' +
                ", contents='" + contents + '\'' +
                '}';
    }
}
