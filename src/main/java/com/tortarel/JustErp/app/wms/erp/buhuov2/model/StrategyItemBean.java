/*
 * Holds one selectable strategy's id, name, pinyin and selection flag.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.model;

public class StrategyItemBean {
    public String strategyID;
    public String strategyName;
    public String pinyin;
    public boolean selected;
}
