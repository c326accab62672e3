/*
 * Holds a supplier id and name as two public String fields.
 */
package com.tortarel.JustErp.app.wms.model;

public class SupplierBaseInfo {
    public String SupplierId;
    public String SupplierName;
}
