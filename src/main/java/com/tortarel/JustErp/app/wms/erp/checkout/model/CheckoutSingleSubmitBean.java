/*
 * Serializable set of public fields for one single-item checkout submission. It carries the wave,
 * SKU and quantity, scanned serials, logistics and packaging choices, and the exception-dialog
 * result.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.model;

import java.io.Serializable;

public class CheckoutSingleSubmitBean implements Serializable{
    public boolean IsPaperPick;// true为开单
    public String WaveId;
    public int WaveType;
    public String SkuId;
    public int Qty;
    public String SkuSns;
    public String SupplierCode;
    public String A;
    public String LcId;
    public boolean IsFindedSku;
    public String PackageMaterial;
    public int Checkout1Type = 0;//1为轻拿轻放，2为仅加工 用于异常处理弹框结果
    public String TPWSelectedCoid;//多外仓时选中的coid
    public String OnceSkuIdBySub;

}
