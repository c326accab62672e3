/*
 * Serializable local holder for a pick in progress. It combines flat sku, bin and quantity fields
 * with the nested wave and sku shapes of OfflinePickReqBean.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class OfflinePickBean implements Serializable {
    public String skuId;//商品skuId
    public String bin;//储位码
    public BigDecimal skuQty = BigDecimal.ZERO;//sku可拣数量
    public int waveId;//波次id
    public BigDecimal qtyTotal = BigDecimal.ZERO;
    public BigDecimal qty = BigDecimal.ZERO;
    public String pickTime;
    public boolean isOpen;
    /**
     * Created empty so that its fields can be set at once, while PickSkuList and PickSku start
     * null.
     */
    public OfflinePickReqBean.PickWaveBean PickWaveModel = new OfflinePickReqBean.PickWaveBean();
    public ArrayList<OfflinePickReqBean.PickSku> PickSkuList ;
    public OfflinePickReqBean.PickSku PickSku ;
}
