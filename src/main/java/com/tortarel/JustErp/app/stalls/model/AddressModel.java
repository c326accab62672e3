/*
 * Serializable receiver address with region, street, mobile, default flag and lc fields; string
 * fields start empty except key and drp_name.
 */
package com.tortarel.JustErp.app.stalls.model;

import java.io.Serializable;

public class AddressModel implements Serializable{
    public String key;
    public String drp_name;
    public String receiver_name="";
    public String receiver_state="";
    public String receiver_district="";
    public String receiver_city="";
    public String receiver_address="";
    public String receiver_mobile="";
    public boolean is_default;
    public String lc_name="";
    public String lc_id="";
}
