/*
 * Cloud print options: auto print, print time, split combined orders, print items.
 */
package com.tortarel.JustErp.app.about.model;

public class CloudPrintSetting {


    public boolean isAuto;
    public int printTime;
    public boolean isSplitCombine;
    public boolean isPrintItem;
}
