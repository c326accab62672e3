/*
 * Serializable group wave lookup request whose constructor routes the scanned value into a field
 * chosen by query type.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.model;

import com.tortarel.JustErp.common.util.StringUtil;

import java.io.Serializable;

public class GroupWaveReqBean implements Serializable {

    public long waveId;
    public String carryCode;
    public String skuSn;
    public String queryType;
    public String lcId;
    public GroupWaveReqBean(String value, String type, String lcId) {
        // Any type besides "WaveId" and "CarryCode" files the value as skuSn; the other fields
        // keep their defaults.
        if (StringUtil.equals("WaveId", type)){
            waveId=StringUtil.toLong(value);
        }else if ((StringUtil.equals("CarryCode", type))){
            carryCode = value;
        }else{
            skuSn=value;
        }
        queryType = type;
        this.lcId = lcId;
    }
}
