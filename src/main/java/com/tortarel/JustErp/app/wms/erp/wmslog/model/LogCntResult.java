/*
 * Plain holder for two long counters, logCnt and allSkuCnt.
 */
package com.tortarel.JustErp.app.wms.erp.wmslog.model;

public class LogCntResult {
    public long logCnt;
    public long allSkuCnt;
}
