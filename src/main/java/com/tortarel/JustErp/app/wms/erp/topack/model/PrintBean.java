/*
 * Flat all-string record of one print line: QR code, package, SKU, colour, quantity.
 */
package com.tortarel.JustErp.app.wms.erp.topack.model;

public class PrintBean {
    public String QRCode;
    public String PackageNo;
    public String SkuCode;
    public String ColorCode;
    public String Qty;
}
