/*
 * Holds purchase search criteria. Every String starts as "" rather than null, so any field can be
 * read or concatenated without a null check. keyType starts as the label "采购单号".
 */
package com.tortarel.JustErp.app.mobile.page.supply.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchaseSearchModel implements Serializable {

    public String po_date_start = "";
    public String po_date_end = "";
    public String seller = "";
    public String status = "";
    public String po_id = "";
    public String sku_id = "";
    public String i_id = "";
    public String keyType = "采购单号";
    public String statuStr = "";
    public String lid = "";
    public String skuCode = "";
    public String sortWhere = "";
    public String purchaser_name = "";
    public String remark = "";
    public String ioid = "";
    public String supplier_id = "";
    public String supplier_sku_id = "";
    public String outer_po_id= "";

    /**
     * Starts as an empty list rather than null, so supplier ids can be added at once.
     */
    public ArrayList<String> localSupplierIds  = new ArrayList<>();


}
