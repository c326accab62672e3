/*
 * Holds a single printer name returned from a print request.
 */
package com.tortarel.JustErp.app.about.model;

public class PrintResBean {
    public String printName;
}
