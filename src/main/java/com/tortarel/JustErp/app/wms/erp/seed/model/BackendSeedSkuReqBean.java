/*
 * Request to record sowing a quantity of one SKU in a wave; Qty is a BigDecimal, so fractional
 * quantities carry through unrounded.
 */
package com.tortarel.JustErp.app.wms.erp.seed.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class BackendSeedSkuReqBean implements Serializable {

    public BigDecimal Qty        ; //播种数量
    public String SkuId          ;
    public String SkuSn          ;
    public int WaveId            ;
    public boolean IsRepeat      ; //此次播种是否为重复播种
    public String SeedSkusn      ; //当前播种商品的条码编号
}
