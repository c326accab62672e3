/*
 * Holds a transfer order in progress: source and destination warehouses, the chosen SKU lines and
 * a free-text remark.
 */
package com.tortarel.JustErp.app.stalls.diaobo;

import com.tortarel.JustErp.app.stalls.refactor.model.SkuInfoModel;

import java.util.ArrayList;

/**
 * 调拨单缓存
 */
public class DiaoBoCacheModel {
    public WareHouseModel fromWHModel;
    public WareHouseModel toWHModel;
    public ArrayList<SkuInfoModel> skuInfoModels;
    public String remark;
}
