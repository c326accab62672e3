/*
 * Plain holder pairing a display name with i_id, c_id and drp_id.
 */
package com.tortarel.JustErp.app.stalls.model;

public class SelectBean {

    public String name;
    public String i_id;
    public String c_id;

    public String drp_id;
}
