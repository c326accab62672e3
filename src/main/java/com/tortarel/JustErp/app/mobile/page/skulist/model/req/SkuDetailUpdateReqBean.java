/*
 * Serializable update request with a skuId, code and value items typed as SkuDetailRespBean.Item,
 * picture strings and an isEdit flag.
 */
package com.tortarel.JustErp.app.mobile.page.skulist.model.req;

import com.tortarel.JustErp.app.mobile.page.skulist.model.resp.SkuDetailRespBean;

import java.io.Serializable;
import java.util.List;

public class SkuDetailUpdateReqBean implements Serializable {
    public String skuId;
    public List<SkuDetailRespBean.Item> items;
    public List<String> pics;

    public boolean isEdit;
}
