/*
 * Extends the seed-list filter with per-SKU seeding quantities. buildRequest copies the filter
 * from another bean, appends one Sku built from a list row, and returns this. Calling it twice on
 * one instance therefore appends the copied lists a second time and adds a second Sku.
 */
package com.tortarel.JustErp.app.wms.erp.topspeedsale.model.request;

import com.tortarel.JustErp.app.wms.erp.topspeedsale.dialog.P2DSeedDialog;
import com.tortarel.JustErp.app.wms.erp.topspeedsale.model.response.P2DSeedListSkuBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class P2DSeedReqBean extends P2DSeedListReqBean  implements Serializable  {

    public List<Sku> skuQty = new ArrayList<>();

    public P2DSeedReqBean buildRequest(P2DSeedListReqBean reqBean, P2DSeedListSkuBean skuBean, int qty, int type){
        skuIds.addAll(reqBean.skuIds);
        categories.addAll(reqBean.categories);
        areas.addAll(reqBean.areas);
        isComplete = reqBean.isComplete;
        searchText = reqBean.searchText;

        Sku sku = new Sku();
        sku.area = skuBean.area;
        sku.areaBin = skuBean.areaBin;
        sku.skuId = skuBean.skuId;
        // isCover is true only for P2DSeedDialog.TYPE_MODIFY. Any other type leaves it false.
        sku.isCover = type == P2DSeedDialog.TYPE_MODIFY;
        sku.qty = qty;

        skuQty.add(sku);

        return this;
    }

    public static class Sku  implements Serializable  {
        public String skuId;
        public String area;
        public String areaBin;
        public boolean isCover;
        public int qty;
    }
}
