/*
 * Data holder pairing a cloud printer template's numeric id with its name.
 */
package com.tortarel.JustErp.lib.logic.model.print;

public class CloudPrinterTemplate {
    public int id;
    public String name;
}
