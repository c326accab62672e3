/*
 * Request body for creating replenishment waves from a filter. It holds a wave type, a filter rule
 * id, a strategy search bar created with the object, and per-SKU entries with a quantity,
 * production-date bounds, a batch and lifecycle bounds.
 */
package com.tortarel.JustErp.app.wms.erp.buhuov2.model.request;

import java.util.List;

public class CreateWaveReqData {
    public int addWaveType;
    public String filterRuleId;
    public SearchBar searchBar = new SearchBar();

    public List<AddWaveSkusBean> addWaveSkus;

    public static class SearchBar {

        public String strategyID;
    }

    public static class AddWaveSkusBean {
        public String skuId;
        public String addQty;
        public String producedDate;
        public String producedDateMin;
        public String producedDateMax;
        public String batchId;
        public Integer lifecycleMin;
        public Integer lifecycleMax;
    }

}
