/*
 * Sowing progress flags for a wave, covering whole-wave, current-area and last-area completion,
 * plus a seed code value.
 */
package com.tortarel.JustErp.app.wms.erp.seed.model;

public class WaveSeedBean {

    public boolean isAllAreaSeedFinish;         /*是否播完所有分区订单*/
    public boolean isCurrentAreaSeedFinish;     /*当前分区已经播完*/
    public boolean IsLastSeedArea;              /*是否为最后播种分区*/
    public int seedCodeEnum;
}
