/*
 * Print service reply: a success flag, a numeric code and message text.
 */
package com.tortarel.JustErp.lib.logic.model;

public class PrintCloudResult {
    public boolean success;
    public int code;
    public String msg;
}
