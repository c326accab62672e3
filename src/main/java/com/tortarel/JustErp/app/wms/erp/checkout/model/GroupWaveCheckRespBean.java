package com.tortarel.JustErp.app.wms.erp.checkout.model;

import java.io.Serializable;
import java.util.List;

public class GroupWaveCheckRespBean implements Serializable {

    public String producedBatchInfo;//"producedBatchInfo": "商品1无启用批次跳过;", //返回的商品是否成功校验,为空取true
    public boolean qtyAndEffectQtyDiff;//"qtyAndEffectQtyDiff": false, //不同 要看一下 产数 和 有效数是否相等
    /**
     * Reuses GroupWaveRespBean.OrderBean, so order fields and local check state work as in the
     * wave response.
     */
    public List<GroupWaveRespBean.OrderBean> ios;


}
