/*
 * Holds one message entry: its title, content, type, page code, id and display flags.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

public class OperateEntity {
    public int firstShow;
    public String msgContext;
    public int bizDomainMsgId;
    public String msgTitle;
    public String msgType;
    public String pageCode;
    public boolean userShow;
}
