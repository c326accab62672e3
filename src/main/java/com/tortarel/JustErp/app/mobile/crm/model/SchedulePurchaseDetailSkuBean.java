/*
 * One purchase-order SKU line for scheduling. The quantities are BigDecimal, while price and
 * amount are kept as text.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class SchedulePurchaseDetailSkuBean implements Serializable {

    /**
     * Set once at construction from the wall clock in milliseconds, so objects created within the
     * same millisecond share the value.
     */
    public long localTimeStamp = System.currentTimeMillis();

    public String sku_id;
    public String name;

    /**
     * PO需求数量
     */
    public BigDecimal qty;
    /**
     * PO可预约数量
     */
    public BigDecimal able_bio_qty;

    /**
     * 单价
     */
    public String price;
    /**
     * 金额
     */
    public String amount;
    /**
     * 入库超出比例
     */
    public String over_in_setting;
    /**
     * 备注
     */
    public String remark;

    /**
     * 本地填充状态，false时有数据，true时无数据
     */
    public boolean localNoData;

}
