/*
 * Bundles four string ids and a name into one plain parameter object.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

public class ParamModel {
    public String drp_id;
    public String name;
    public String supplier_id;
    public String c_id;//当前的商铺id
    public String i_id;
}
