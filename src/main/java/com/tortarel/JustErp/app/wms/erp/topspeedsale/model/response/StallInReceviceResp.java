/*
 * Holds the result of a stall receive scan: a success flag, split and stock flags, SKU details
 * with area and bin, a message text, and a searchType string, alongside two string constants.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.model.response;

public class StallInReceviceResp {

    public static final String SKU = "Sku";
    public static final String P2D = "P2D";

    public boolean success;
    public boolean isSingle;
    public boolean isStock;
    public String pic;
    public String skuId;
    public int qty;
    public String areaBin;
    public String area;
    public String name;
    public String iId;
    public String shopName;
    public String propertiesValue;
    public String textMessage;
    public String searchType;
}
