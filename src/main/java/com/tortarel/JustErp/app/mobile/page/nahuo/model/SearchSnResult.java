/*
 * Result of looking up one skuSn. It holds the product fields, both the sn costPrice and the SKU
 * skuCostPrice, the ids, status text, question details and a cancelled flag, and
 * PickupItem.transfer copies it into an item.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import com.tortarel.JustErp.common.util.StringUtil;

import java.math.BigDecimal;

public class SearchSnResult {
    public String skuSn;
    public String skuId;
    public String iId;
    public String name;
    public String propertiesValue;
    public String pic;
    public BigDecimal costPrice;
    public BigDecimal skuCostPrice;
    public String supplierId;
    public String supplierCoId;
    public String stallId;
    public String statusTxt;
    public String questionType;
    public String questionDesc;
    public boolean isCancelled;

    public String getQuestionTxt() {
        // Uses questionDesc, or questionType when the description is empty.
        return StringUtil.isEmpty(questionDesc) ? questionType : questionDesc;
    }
}
