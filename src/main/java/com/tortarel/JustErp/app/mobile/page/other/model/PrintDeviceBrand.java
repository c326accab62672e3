/*
 * Serializable printer brand record; the strings default to empty and IsCanPrintCmd to true.
 */
package com.tortarel.JustErp.app.mobile.page.other.model;

import java.io.Serializable;

public class PrintDeviceBrand implements Serializable {

    public String AutoId = "";
    public String Factory = "";
    public boolean IsCanPrintCmd = true;
}
