/*
 * One skuSn entry with its cost price, question details, print date and flags.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import com.tortarel.JustErp.common.util.StringUtil;

import java.math.BigDecimal;

public class PickupSnEntity {

    public String skuSn;
    public BigDecimal costPrice;
    public String questionType;
    public String questionDesc;
    public String printDate;
    public boolean isJit;
    public boolean selected;


    public String getQuestionTxt() {
        // Uses questionDesc, and falls back to questionType when StringUtil reports the
        // description as empty.
        return StringUtil.isEmpty(questionDesc) ? questionType : questionDesc;
    }

    public boolean hasPrinted() {
        // hasPrinted and isWaitPrint are exact opposites, both judged only by whether printDate is
        // empty.
        return StringUtil.isNotEmpty(printDate);
    }

    public boolean isWaitPrint() {
        return StringUtil.isEmpty(printDate);
    }

    public PickupSnEntity() {
    }

    public PickupSnEntity(String skuSn, BigDecimal costPrice) {
        this.skuSn = skuSn;
        this.costPrice = costPrice;
    }

    /**
     * This form also sets selected. The two-argument form leaves it false.
     */
    public PickupSnEntity(String skuSn, BigDecimal costPrice, boolean selected) {
        this.skuSn = skuSn;
        this.costPrice = costPrice;
        this.selected = selected;
    }
}
