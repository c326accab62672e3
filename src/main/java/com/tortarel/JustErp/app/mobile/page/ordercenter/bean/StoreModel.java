/*
 * Serializable shop record with id, name, type, site and enabled flag.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

import java.io.Serializable;

public class StoreModel implements Serializable{

    public String shop_id;
    public String shop_name;
    public String shop_type;
    public String shop_site;
    public boolean enabled;
}
