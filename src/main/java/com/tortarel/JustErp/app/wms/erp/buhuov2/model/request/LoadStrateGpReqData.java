/*
 * Holds a wave type, a strategy-loading flag and a sort type, all set once through the
 * constructor.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.model.request;

public class LoadStrateGpReqData {

    public int waveType;
    public boolean isLoadStrategy;
    public String sortType;

    public LoadStrateGpReqData(int waveType, boolean isLoadStrategy, String sortType) {
        this.waveType = waveType;
        this.isLoadStrategy = isLoadStrategy;
        this.sortType = sortType;
    }
}
