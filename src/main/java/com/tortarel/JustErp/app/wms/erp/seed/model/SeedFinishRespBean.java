/*
 * Reply after finishing sowing, giving the seed type and whether every area is done.
 */
package com.tortarel.JustErp.app.wms.erp.seed.model;

/**
 * 播种完成后，返回的信息：
 * seedType:播种类型
 * isAllAreaSeedFinish:是否播完所有分区订单
 */

public class SeedFinishRespBean {
    public boolean isAllAreaSeedFinish;
    public int seedType;

}
