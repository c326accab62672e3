package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

/**
 * A unique code (sns) the server reported as already received, with its SKU, who scanned it and
 * when. The list is cached as JSON, so the getters and setters carry the same names as the
 * fields.
 */
public class EchoSnsModel implements Serializable {
    public String sku;
    public String sns;
    public String user;
    public String date;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSns() {
        return sns;
    }

    public void setSns(String sns) {
        this.sns = sns;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
