/*
 * A serializable set of boolean switches for scheduled delivery. Every flag starts false except
 * isArriveTime, which starts true.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import java.io.Serializable;

public class ScheduleDeliverySettingBean implements Serializable {
    /**
     * 管仓模式
     */
    public boolean isManageMode;
    /**
     * 匹配po
     */
    public boolean isAutoMatchPo;
    /**
     * 是否设置已装箱
     */
    public boolean isByPack;
    /**
     * 表示只按sku装或整箱装，设为true时表示后台限制不可散装
     */
    public boolean isByPackSku;
    /**
     * 是否设置到货预约时间
     * 默认true
     */
    public boolean isArriveTime = true;
    /**
     * 云仓模式
     */
    public boolean isWarehouseOwner;
    /**
     * 是否备注
     */
    public boolean isRemark;
}
