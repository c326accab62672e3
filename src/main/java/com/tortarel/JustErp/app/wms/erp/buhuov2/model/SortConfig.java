/*
 * Holds the chosen sort strategy type and strategy item, plus two deprecated pick and pack
 * bin-group ranges. toSortString serializes the whole object to JSON with fastjson.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.model;

import com.alibaba.fastjson.JSON;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

public class SortConfig {
    public final static String TYPE_ORDER = "FgdPripority";//订单优先
    public final static String TYPE_URGENT = "UrgencyPripority";//紧急补货优先
    public final static String TYPE_PICK= "SortBinPriority";//拣货

    public String sortType;

    @Deprecated
    public String pickBinGroup;//拣货库位范围

    @Deprecated
    public String packBinGroup;//箱内拣货库位范围

    public StrategyItemBean strategyItem;

    public SortConfig() {

    }

    @Deprecated
    public void updateBinGroup(int waveId){
        pickBinGroup = JustSP.get().getString(waveId+"_buhuo2_pick_bin_group");
        packBinGroup = JustSP.get().getString(waveId+"_buhuo2_pack_bin_group");
    }

    /**
     * Shallow copy: strategyItem is the same object, so changes to it show through both configs.
     */
    public SortConfig(SortConfig param) {
        this.sortType = param.sortType;
        this.pickBinGroup = param.pickBinGroup;
        this.packBinGroup = param.packBinGroup;
        this.strategyItem = param.strategyItem;

    }

    public String toSortString() {
        return JSON.toJSONString(this);
    }
}
