/*
 * Lists the screens or functions that load SKUs under different rules, each carrying a string
 * value; only the deprecated WmsInner carries "2" instead of its own name.
 */
package com.tortarel.JustErp.lib.logic.util.skuloader;

/**
 * 使用此页面的功能 用于判断不同规则的加载商品
 */
public enum  Scan {
    OnlyQuery("OnlyQuery"),
    Incount("Incount"),
    @Deprecated
    WmsInner("2"),
    Shelve("Shelve"),
    OffShelve("OffShelve"),
    Stock("Stock"),
    MoveSku("MoveSku"),
    AllocateOut("AllocateOut"),
    AllocateIn("AllocateIn"),
    Pick("Pick"),
    Seed("Seed"),
    Checkout("Checkout"),
    Out("Out");
    public String value;
    Scan(String value) {
        this.value=value;
    }
}
