/*
 * Serializable holder of one order-log record. All four values are plain strings with a getter and
 * setter each, and nothing here checks or converts them.
 */
package com.tortarel.JustErp.app.mobile.page.ordercenter.bean;

import java.io.Serializable;

/**
 * 订单操作日志的一条记录：时间、操作人、操作名称、备注
 */
public class OperationInfoBean implements Serializable {
    /**
     * The time is kept as the string it was set with; nothing here parses or orders it.
     */
    private String created;
    private String creator_name;
    private String name;
    private String remark;

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCreator_name() {
        return creator_name;
    }

    public void setCreator_name(String creator_name) {
        this.creator_name = creator_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
