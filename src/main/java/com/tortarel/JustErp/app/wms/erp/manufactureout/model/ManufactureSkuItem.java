package com.tortarel.JustErp.app.wms.erp.manufactureout.model;

import com.tortarel.JustErp.common.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 加工出库-单商品数量item
 */
public class ManufactureSkuItem implements Serializable{
    public int supplierId;//供应商编码
    public String binName = "";//扫描框位置
    public String skuId = "";//商品编码
    public BigDecimal qty = BigDecimal.ZERO;//数量
    // 本地信息
    public String name = "";//商品名称
    public String iId = "";//款式编码
    public String propertiesvalue = "";//属性
    public String pic = "";//图片链接
    public String batchId = "";//批次号
    public String producedDate = "";//生产日期
    public String expirationDate = "";//到期日期
    public BigDecimal freezeQty = BigDecimal.ZERO;//冻结库存

    @Override
    public int hashCode() {
        // batchId is not always part of equals, so the hash is taken from skuId alone, ignoring case.
        if (skuId == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < skuId.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(skuId.charAt(i)));
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        // Items match on skuId, ignoring case. batchId is compared as well only when this item has
        // one, so a caller without a batch matches any batch of the same sku.
        if(obj instanceof ManufactureSkuItem){
            if(StringUtil.isNotEmpty(batchId)){
                return skuId.equalsIgnoreCase(((ManufactureSkuItem) obj).skuId)
                        && batchId.equalsIgnoreCase(((ManufactureSkuItem) obj).batchId);
            }else{
                return skuId.equalsIgnoreCase(((ManufactureSkuItem) obj).skuId);
            }
        }else{
            // Any other type falls back to identity comparison.
            return super.equals(obj);
        }
    }
}
