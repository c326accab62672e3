/*
 * Serializable warehouse or shop entry; shop entries get copied into wh_id/warehouse for display.
 */
package com.tortarel.JustErp.app.stalls.diaobo;

import java.io.Serializable;

public class WareHouseModel implements Serializable {
    public String warehouse;
    public String wh_id;
    public String shop_name;
    public String shop_id;
}
