/*
 * Serializable holder for an AGV wave record, with empty-string defaults and AGV picking on.
 */
package com.tortarel.JustErp.app.wms.erp.agv.model;

import java.io.Serializable;

public class AgvWaveInfo implements Serializable {
    public String wave_id = "";
    public String bin = "";
    public String type = "";
    public String status = "";
    public boolean is_agv_pick = true;//是否是agv拣货 false:自己拣货
}
