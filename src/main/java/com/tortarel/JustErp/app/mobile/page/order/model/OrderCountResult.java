/*
 * Per-tab order counts; most field names echo the countType strings set in
 * OrderListRequest.buildTabParam.
 */
package com.tortarel.JustErp.app.mobile.page.order.model;

public class OrderCountResult {
    public int waitHandleCount;
    public int logisticsQuestionCount;
    public int grapOrderCount;
    public int deliveringCount;
    public int questionCount;
    public int sentCount;
    public int cancelledCount;
    public int pickingCount;
    public int pickupCount;

}
