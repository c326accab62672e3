/*
 * Message for a light or display unit: SKU id, cell index, wave id, light on or off flag and
 * colour status, plus uuid, station, customer and a list of per-cell entries.
 */
package com.tortarel.JustErp.app.wms.model;

import java.util.List;

public class ErpTcpSendModel {
    //skuid
    public String skuid;

    //小格
    public String index;

    //波次
    public int waveid;

    //是否亮灯
    public boolean isLightUp;

    //显示颜色
    public String status;

    public String uuid;

    public String station;

    public String customer;

    /** 夜灯数据格式 **/
    public List<Index> indexs;

    /**
     * One cell entry holding index, amount and colour flag, all as strings.
     */
    public static class Index{
        public String index;
        public String amount;
        public String isLedColour;
    }

    /**
     * Accessors exist only for skuid, index, waveid, isLightUp and status; the other fields are
     * used directly.
     */
    public String getSkuid() {
        return skuid;
    }

    public void setSkuid(String skuid) {
        this.skuid = skuid;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public int getWaveid() {
        return waveid;
    }

    public void setWaveid(int waveid) {
        this.waveid = waveid;
    }

    public boolean isLightUp() {
        return isLightUp;
    }

    public void setLightUp(boolean lightUp) {
        isLightUp = lightUp;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
