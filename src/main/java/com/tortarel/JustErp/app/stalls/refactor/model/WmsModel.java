/*
 * Serializable warehouse option with label and value, a string check_qty that defaults to empty,
 * and two boolean flags.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.io.Serializable;

public class WmsModel implements Serializable {
    public String value;
    public String text;
    public String check_qty = "";
    public boolean check_pickstock;
    public boolean packactivated;
}
