/*
 * Plain field holder for one wave entry. PickType defaults to empty and pick_seed to false; every
 * other field takes the Java default.
 */
package com.tortarel.JustErp.app.wms.erp.wave.model;

public class WaveItemInfo {
    public String type;
    public String content;
    public String wave_id;
    public String status;
    public String show_type;
    public boolean IsCanPickList;
    public boolean IsCanPickWaveOffLine;
    public boolean IsStockout;//是否是缺货拣货单
    public boolean IsSupportDecimal;//拣货是否支持小数
    public String PickType = "";
    public boolean pick_seed = false;//是否是双拣拣货
}
