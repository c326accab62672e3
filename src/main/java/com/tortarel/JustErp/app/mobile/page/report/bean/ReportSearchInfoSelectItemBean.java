/*
 * Describes one shop choice in the report search, with its ids, type, site, timestamps and a
 * selection flag.
 */
package com.tortarel.JustErp.app.mobile.page.report.bean;

public class ReportSearchInfoSelectItemBean {

    public String created;
    public String shop_type;
    public int co_id;
    public String shop_url;
    public String shop_name;
    public String shop_site;
    public int shop_id;
    public String modified;
    public boolean  isSelected=false;
}
