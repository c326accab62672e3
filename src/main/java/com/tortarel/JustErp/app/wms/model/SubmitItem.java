/*
 * Carries one line to submit: bin, quantity, labels, batch data, remark, pack, lock warehouse and
 * serials. Lists start empty rather than null.
 */
package com.tortarel.JustErp.app.wms.model;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.erp.inventorycount.model.SkuSnEntity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SubmitItem implements Serializable {

    public String bin;
    /**
     * Null until assigned.
     */
    public BigDecimal qty;
    public List<String> labels;
    /**
     * Batch data can be held as a string and as a JSONObject, and nothing here keeps the two in
     * step.
     */
    public String skuBatchItems;
    public JSONObject batchItems;
    public String sku_id;

    public String remark;
    public String pack_id;

    /**
     * Defaults to an empty string rather than null.
     */
    public String lockWhId = "";

    public List<String> sku_sns = new ArrayList<>();

    public List<SkuSnEntity> packSnList = new ArrayList<>();

}
