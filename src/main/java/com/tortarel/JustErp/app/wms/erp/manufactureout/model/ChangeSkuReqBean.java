/*
 * Plain holder for one exchange request: a supplier, a SKU and the SKU it changes into, a
 * quantity, and the source and target bin names. All fields are public. They are set one by one
 * after the no-argument constructor, or all at once through the six-argument one.
 */
package com.tortarel.JustErp.app.wms.erp.manufactureout.model;

import java.math.BigDecimal;

/**
 * 换货商品实体类
 */
public class ChangeSkuReqBean {
    public String SupplierId;
    public String SkuId;
    public String SkuIdAfterChanged;
    public BigDecimal Qty;
    public String BinName;
    public String MoveToBinName;

    public ChangeSkuReqBean() {
    }

    public ChangeSkuReqBean(String supplierId, String skuId, String skuIdAfterChanged, BigDecimal qty, String binName, String moveToBinName) {
        SupplierId = supplierId;
        SkuId = skuId;
        SkuIdAfterChanged = skuIdAfterChanged;
        Qty = qty;
        BinName = binName;
        MoveToBinName = moveToBinName;
    }

    @Override
    public String toString() {
        // SupplierId is printed without quotes, unlike the other string fields, and a null field
        // prints as null.
        return "ChangeSkuReqBean{" +
                "SupplierId=" + SupplierId +
                ", SkuId='" + SkuId + '\'' +
                ", SkuIdAfterChanged='" + SkuIdAfterChanged + '\'' +
                ", Qty=" + Qty +
                ", BinName='" + BinName + '\'' +
                ", MoveToBinName='" + MoveToBinName + '\'' +
                '}';
    }
}
