/*
 * Plain data holder for one cloud printer entry. It has only public fields and no logic, and unset
 * int fields default to 0.
 */
package com.tortarel.JustErp.lib.logic.model.print;

public class CloudPrinter {
    public int coid;

    public int autoid;
    public String msn;
    public String sn;
    public String printer;
    public String modified;

    public String created;
    public int creator;
    public boolean deleted;
    public int maxPageWidth;
    public int dpi;
    public String templateTypes;
}
