/*
 * Serializable record of one shop's id, type, name, site and enabled flag.
 */
package com.tortarel.JustErp.lib.logic.model;

import java.io.Serializable;

public class StoreModel implements Serializable
{

    public String shop_id;
    public String shop_type;
    public String shop_name;
    public boolean enabled;
    public String shop_site ;
    public String local_co_id;
}
