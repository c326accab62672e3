/*
 * Request fields naming documents by ioIds; version starts as "v2".
 */
package com.tortarel.JustErp.app.mobile.page.order.model;

import java.util.List;

public class OrderoutRequest {

    public String version = "v2";
    public String coId;
    public String ownerCoId;
    public String wmsCoId;

    public List<String> ioIds;

}
