package com.tortarel.JustErp.app.wms.erp.movegood.model;

import java.io.Serializable;

/**
 * Switches for a goods move; every flag stays false unless set.
 */
public class MoveGoodsSettingBean implements Serializable {
    /**
     * 是否可以扫描外部包
     * 1扫描 0不扫描
     */
    public boolean isInputOuterPackId;

    /**
     * 是否跨仓移动
     */
    public boolean isAcrossWarehouse;

    /**
     * 重新绑定储位
     * 1是 0否
     */
    public boolean isBindBin;

}
