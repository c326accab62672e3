/*
 * Serializable bean whose one JSON key, @supplier_co_id, cannot be a Java name, so fastjson's
 * JSONField maps it to the supplier_co_id field as a JsonTypeBean.
 */
package com.tortarel.JustErp.app.mobileNew.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ShowBean implements Serializable {

    @JSONField(name="@supplier_co_id")
    private JsonTypeBean supplier_co_id;

    public JsonTypeBean getSupplier_co_id() {
        return supplier_co_id;
    }

    public void setSupplier_co_id(JsonTypeBean supplier_co_id) {
        this.supplier_co_id = supplier_co_id;
    }
}
