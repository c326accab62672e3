/*
 * Wraps a single packId. The constructor is the only way it gets set.
 */
package com.tortarel.JustErp.app.mobile.crm.model.requestModel;

import java.io.Serializable;

public class SchedulePackReqBean implements Serializable {
    public String packId;

    public SchedulePackReqBean(String packId) {
        this.packId = packId;
    }
}
