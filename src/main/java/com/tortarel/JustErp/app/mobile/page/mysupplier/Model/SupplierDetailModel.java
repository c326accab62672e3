/*
 * Serializable supplier record that also acts as a filter entry through IPresentFilterBean.
 */
package com.tortarel.JustErp.app.mobile.page.mysupplier.Model;

import com.tortarel.JustErp.app.mobile.page.distributors.presenters.IPresentFilterBean;

import java.io.Serializable;

public class SupplierDetailModel implements Serializable, IPresentFilterBean {

    public int autoid;
    public String type;
    public String status;
    public int co_id1;
    public int co_id2;
    public String name;
    public String mnemonic;
    public int level;
    public String created;
    public String modified;
    public String remark1;
    public String remark2;
    public int creator;
    /**
     * fund is a double, not a BigDecimal, unlike the amounts in the nahuo models.
     */
    public double fund;
    public String status_name;
    public String datas;

    /**
     * The filter labels the supplier by its name field, so a supplier with a null name gets a null
     * label.
     */
    @Override
    public String getFilterName() {
        return name;
    }
}
