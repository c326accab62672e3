/*
 * Serializable result of binding a pick cart to a wave, carrying both a string status and a
 * boolean success flag.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.response;

import java.io.Serializable;

public class BindCarryRespBean implements Serializable {
    public String carry_id; //拣货车大播次
    public String status;  //是否绑定成功1为成功0为失败

    public boolean is_success;//拣货车绑定是否大拖播次成功
    public String wave_id; //绑定的波次id
}
