package com.tortarel.JustErp.lib.logic.model.wms;

import java.util.List;

/**
 * MaxQty and MinQty are strings while OverflowQty and SubPackQty are ints, so parse the strings
 * before comparing. SubPackId is untyped.
 */
public class CapacityBean {

    /**
     * SkuBinId : 850
     * CoId : 3
     * Bin : FL01-01
     * Skuid : pattern_not_cg
     * MaxQty : 5000
     * MinQty : 1
     * OverflowQty : 3
     * SubPackQty : 1
     * SubPackId : null
     * PackQty : null
     * PackVolume : 1000.0000
     */

    public int CoId;
    public String Bin;
    public String Skuid;
    public String MaxQty;
    public String MinQty;
    public int OverflowQty;
    public int SubPackQty;
    public Object SubPackId;
    public String PackQty;
    public int PackVolume;

    public String JoinOtherBin;
    public List<String> OtherBins;
}
