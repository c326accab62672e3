/*
 * Holds one distributor record with every field kept as a String, and hands its name to a shared
 * filter presenter through getFilterName.
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

import com.tortarel.JustErp.app.mobile.page.distributors.presenters.IPresentFilterBean;

import java.io.Serializable;

public class DistributorsBean implements Serializable, IPresentFilterBean {
    public String autoid;
    public String co_id2;
    public String status;
    public String name;
    public String created;
    public String status_name;
    public String drp_level;
    public String amount;
    public String credit_amount;
    public String lock_credit_amount;
    public String nocredit_amount;

    /**
     * Returns name unchanged, so a record with no name reaches the filter presenter as null.
     */
    @Override
    public String getFilterName() {
        return name;
    }
}
