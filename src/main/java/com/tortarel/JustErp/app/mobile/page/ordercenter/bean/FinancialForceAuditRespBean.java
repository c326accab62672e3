/*
 * Serializable holder with a single success flag, which is false unless set.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

import java.io.Serializable;

/**
 * 描述：强制审核的返回数据解析
 */
public class FinancialForceAuditRespBean implements Serializable{

    public boolean isSuccess;
}
