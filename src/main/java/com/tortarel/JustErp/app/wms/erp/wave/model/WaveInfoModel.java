/*
 * Serializable record for one wave. WaveInfoAdapter shows wave_id, the type name derived from
 * wave_type_name, and picker_name when it is non-empty.
 */
package com.tortarel.JustErp.app.wms.erp.wave.model;

import java.io.Serializable;

public class WaveInfoModel implements Serializable {
    public String status = "";
    public String wave_type = "";
    public String picker = "";
    public String picker_name = "";
    public int wave_id;
    public int wave_type_name = 0;
    public int wait_picked_qty;
    public int stock_out_qty;
    public String remark = "";
    public boolean is_can_split;
    public boolean is_can_delete;
}
