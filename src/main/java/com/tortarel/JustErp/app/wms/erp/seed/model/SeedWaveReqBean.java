/*
 * Request for loading a wave to sow, identified by wave id, carry code and SKU code, optionally
 * with an area.
 */
package com.tortarel.JustErp.app.wms.erp.seed.model;

import java.io.Serializable;

public class SeedWaveReqBean implements Serializable {

    public String SeedArea;  //当前需要播种的区域编号
    public String carryCode;
    public String skuSn;
    public String waveId;

    /**
     * Leaves SeedArea null; the four-argument form below also sets it.
     */
    public SeedWaveReqBean(String waveId, String carryCode, String skuSn) {
        this.carryCode = carryCode;
        this.waveId = waveId;
        this.skuSn = skuSn;
    }

    /**
     * Same as the three-argument form but also fills SeedArea with the area to sow.
     */
    public SeedWaveReqBean(String waveId, String carryCode, String seedArea, String skuSn) {
        this.carryCode = carryCode;
        this.waveId = waveId;
        this.skuSn = skuSn;
        this.SeedArea = seedArea;
    }
}
