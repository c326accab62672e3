/*
 * Serializable holder for one pick with the same shape as OfflinePickBean, except that it adds
 * PartnerBId and names the wave field WaveId. The nested wave and sku types come from
 * OfflinePickReqBean.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model.request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 正常拣货,异常拣货和指定货位拣货都用改实体类
 */
public class PickDataBean implements Serializable {
    public String skuId;//商品skuId
    public String bin;//储位码
    public BigDecimal skuQty = BigDecimal.ZERO;//sku可拣数量
    public int WaveId;//波次id
    public String PartnerBId;//分区编码
    public BigDecimal qtyTotal = BigDecimal.ZERO;//存库+残次品总数
    public BigDecimal qty = BigDecimal.ZERO;//拣货数量
    public String pickTime;//拣货时间
    public boolean isOpen;
    /**
     * Created empty so that wave settings can be filled in at once, while PickSkuList and PickSku
     * start null.
     */
    public OfflinePickReqBean.PickWaveBean PickWaveModel = new OfflinePickReqBean.PickWaveBean();
    public ArrayList<OfflinePickReqBean.PickSku> PickSkuList ;
    public OfflinePickReqBean.PickSku PickSku ;
}
