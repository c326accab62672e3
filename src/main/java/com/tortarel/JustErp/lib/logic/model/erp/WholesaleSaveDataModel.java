/*
 * Holds one saved wholesale entry using only strings, the count included: key, date, SKU text,
 * user, drp id and name, and remark.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

public class WholesaleSaveDataModel {
    public String mKey;
    public String mDate;
    public String mSkuSmg;
    public String user_name;
    public String skucount;
    public String mDrp_id;
    public String mDrp_name;
    public String mRemark;
}
