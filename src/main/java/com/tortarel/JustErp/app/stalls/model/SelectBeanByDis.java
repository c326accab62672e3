/*
 * Like SelectBean, but carries supplier_id in place of drp_id.
 */
package com.tortarel.JustErp.app.stalls.model;

public class SelectBeanByDis {

    public String name;
    public String i_id;
    public String c_id;
    public String supplier_id;

}
