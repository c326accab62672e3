/*
 * Scan result holding a BigDecimal sum, a warehouse id and the scanned SKU list.
 */
package com.tortarel.JustErp.app.wms.model;

import com.tortarel.JustErp.lib.logic.model.SkuInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ErpOtherOutSkuScanInfo {
    public BigDecimal SumQty= BigDecimal.ZERO;
    public int wh_id=1;//仓库ID
    /**
     * The default -1 is neither 1 nor 0, so it marks a value not yet set.
     */
    public int is_sku_sn=-1;//1启用sksn  0未启用skusn

    public List<SkuInfo> SkuInfoList=new ArrayList<>();//扫描出的商品列表
}
