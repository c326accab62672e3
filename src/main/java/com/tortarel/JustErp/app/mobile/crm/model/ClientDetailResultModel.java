/*
 * Response wrapper whose customer field holds the detail record.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

/**
 * 客户详情结构
 */

public class ClientDetailResultModel {

    public ClientDetailModel customer;
}
