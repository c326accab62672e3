/*
 * Record of one lId check: whether it matched, the lc id and name, and a priority flag with its
 * reason.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.model;

public class LidCheckEntity {

    public String lId;
    public boolean match;
    public String lc_id;
    public String lc_name;
    public boolean isPriority;
    public String priorityReason;
}
