/*
 * Plain key/value pair; both fields start as empty strings, not null.
 */
package com.tortarel.JustErp.app.wms.erp.express.model;

import java.io.Serializable;

public class ExpressInfo implements Serializable {
    public String value = "";
    public String key = "";
}
