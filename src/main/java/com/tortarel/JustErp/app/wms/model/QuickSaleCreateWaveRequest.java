/*
 * Holds the settings for creating a wave: send mode, order range, wave bin, sort and split type as
 * strings, and the minimum and maximum split values as ints. The getters and setters only read and
 * assign the private fields.
 */
package com.tortarel.JustErp.app.wms.model;

import java.io.Serializable;

public class QuickSaleCreateWaveRequest implements Serializable {

    /**
     * SendMode :
     * OrderRange :
     * WaveBin :
     * Sort :
     * SplitType :
     * MinSplitValue : 0
     * MaxSplitValue : 0
     */

    private String SendMode;
    private String OrderRange;
    private String WaveBin;
    private String Sort;
    private String SplitType;
    /**
     * The two split bounds are primitive ints, so an unset bound reads as 0 rather than null.
     * Nothing here checks that the minimum is no greater than the maximum.
     */
    private int MinSplitValue;
    private int MaxSplitValue;

    public String getSendMode() {
        return SendMode;
    }

    public void setSendMode(String SendMode) {
        this.SendMode = SendMode;
    }

    public String getOrderRange() {
        return OrderRange;
    }

    public void setOrderRange(String OrderRange) {
        this.OrderRange = OrderRange;
    }

    public String getWaveBin() {
        return WaveBin;
    }

    public void setWaveBin(String WaveBin) {
        this.WaveBin = WaveBin;
    }

    public String getSort() {
        return Sort;
    }

    public void setSort(String Sort) {
        this.Sort = Sort;
    }

    public String getSplitType() {
        return SplitType;
    }

    public void setSplitType(String SplitType) {
        this.SplitType = SplitType;
    }

    public int getMinSplitValue() {
        return MinSplitValue;
    }

    /**
     * Stores the value unchanged, so negative or out-of-order bounds pass through to whatever
     * reads this request.
     */
    public void setMinSplitValue(int MinSplitValue) {
        this.MinSplitValue = MinSplitValue;
    }

    public int getMaxSplitValue() {
        return MaxSplitValue;
    }

    public void setMaxSplitValue(int MaxSplitValue) {
        this.MaxSplitValue = MaxSplitValue;
    }
}
