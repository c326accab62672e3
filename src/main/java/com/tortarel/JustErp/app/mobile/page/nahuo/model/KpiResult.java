/*
 * Holds performance and quantity figures as BigDecimal, so the counts can carry fractions. Any
 * field stays null until it is set.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

import java.math.BigDecimal;

public class KpiResult {

    public BigDecimal todayPerformance;
    public BigDecimal monthPerformance;
    public BigDecimal totalQty;
    public BigDecimal pickedQty;
    public BigDecimal pendingQty;
    public BigDecimal stallCount;
}
