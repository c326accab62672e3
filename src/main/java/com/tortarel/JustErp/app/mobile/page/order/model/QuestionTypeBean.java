/*
 * Data holder for one question type, with its name, index and two flags.
 */
package com.tortarel.JustErp.app.mobile.page.order.model;

public class QuestionTypeBean {
    public String name ;
    public int question_index ;//0是 标记异常, 1是取消异常, 2是系统异常
    public boolean is_sys;
    public boolean hide_disabled;

}
