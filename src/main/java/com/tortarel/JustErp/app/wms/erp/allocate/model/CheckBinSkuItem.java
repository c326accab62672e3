/*
 * Public-field holder for one SKU line: a BigDecimal quantity plus batch, shelf-life, expiry and
 * barcode details, all kept as strings.
 */
package com.tortarel.JustErp.app.wms.erp.allocate.model;

import java.math.BigDecimal;

public class CheckBinSkuItem
{
    public String IId;
    public String Name;
    public String PropertiesValue;
    public String SkuId;
    public BigDecimal Qty;
    /**
     * IsEnableProductionBatch
     * true  启用批次管理
     * false 未开启批次管理
     * */
    public String IsEnableProductionBatch;/**启用批次管理*/
    public String ShelfLife;/**保质期*/
    public String ScanSkuId;/**条形码*/
    public String ExpirationDateFormat;/**到期日期*/
    public String ProductionBatchFormat;/**生产批次*/


    public CheckBinSkuItem() {

    }


    /**
     * Sets only SkuId and Qty; every other field stays null.
     */
    public CheckBinSkuItem(String skuId,BigDecimal qty) {

        SkuId = skuId;
        Qty = qty;
    }
}
