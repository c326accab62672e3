/*
 * Result of a save call: a success flag, a message and code, the last after-sale id, and print
 * data. Each PrintDataBean ties an order, after-sale, shop and SKU to a print id and a quantity.
 */
package com.tortarel.JustErp.app.wms.erp.aftersale.model;

import java.io.Serializable;
import java.util.List;

public class ExpressSaveGoodsRespBean implements Serializable {

    public boolean success;
    public String message;
    public int messageCode;
    public String sentOrder;
    public int noInfoAsId;
    public String lastAsId;
    public String skuSns;
    public List<PrintDataBean> printData;
    public List<String> printP2D;

    public static class PrintDataBean {
        public String oId;
        public String asId;
        public String soId;
        public String shopId;
        public String skuId;
        public String iId;
        public String printId;
        public int qty;
    }

}
