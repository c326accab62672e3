package com.tortarel.JustErp.lib.logic.model;

/**
 * 扫sn，生成质检记录
 */
public class QcSkuItem extends SkuItem {

    // 良品数量
    public int qualityQty;
    // 不良品数量
    public int defectiveQty;

}
