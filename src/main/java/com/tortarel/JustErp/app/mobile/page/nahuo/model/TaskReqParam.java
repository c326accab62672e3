/*
 * Request holding a single type string. The no-argument constructor leaves it null.
 */
package com.tortarel.JustErp.app.mobile.page.nahuo.model;

public class TaskReqParam {
    public String type;

    public TaskReqParam() {
    }

    public TaskReqParam(String type) {
        this.type = type;
    }
}
