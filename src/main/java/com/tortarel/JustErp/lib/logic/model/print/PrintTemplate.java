/*
 * Print template record whose fields are all strings, page and template sizes included. Each field
 * starts as an empty string, so an unset field reads as "" instead of null.
 */
package com.tortarel.JustErp.lib.logic.model.print;

public class PrintTemplate {
    public String PtId = "";
    public String Name = "";
    public String Correlation = "";
    public String Stype = "";
    public String ContentItems = "";
    public String PageHeight = "";
    public String PageWidth = "";
    public String ColSpan = "";
    public String ColSpace = "";
    public String TemplateWidth = "";
    public String TemplateHeight = "";
    public String HeaderHeight = "";
    public String FootHeight = "";
    public String PagerType = "";
    public String TemplateType = "";
}
