/*
 * Carries one sort type, normally one of the three string constants, and turns itself into JSON
 * with fastjson.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model;

import com.alibaba.fastjson.JSON;

public class PickInfoSortConfig {
    public static final String TYPE_BIN = "BinPriority";
    public static final String TYPE_SKU = "Skuid";
    public static final String TYPE_TIME = "PickedDescThenBinSort";
    public String sortType;

    public PickInfoSortConfig() {
    }

    /**
     * Copy constructor that takes sortType from the given bean, so a null argument throws
     * NullPointerException.
     */
    public PickInfoSortConfig(PickInfoSortConfig bean) {
        this.sortType = bean.sortType;
    }

    /**
     * Serializes the public field with fastjson, for example a sortType of TYPE_SKU gives
     * {"sortType":"Skuid"}, while a null sortType is omitted by default and gives {}.
     */
    public String toSortString() {
        return JSON.toJSONString(this);
    }
}
