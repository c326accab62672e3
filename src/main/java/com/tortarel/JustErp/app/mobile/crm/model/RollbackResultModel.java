/*
 * Serializable holder of a single status string, null until assigned.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import java.io.Serializable;

public class RollbackResultModel implements Serializable{
    public String status;  //状态 1 已回滚，0 未回滚
}
