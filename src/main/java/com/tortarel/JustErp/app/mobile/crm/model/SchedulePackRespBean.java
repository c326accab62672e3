/*
 * Pairs a pack id with its SKU lines, reusing the Sku type nested in ScheduleSubmitReqBean.
 */
package com.tortarel.JustErp.app.mobile.crm.model;

import com.tortarel.JustErp.app.mobile.crm.model.requestModel.ScheduleSubmitReqBean;

import java.io.Serializable;
import java.util.List;

public class SchedulePackRespBean implements Serializable {

    public String packId;
    public List<ScheduleSubmitReqBean.Sku> items;

}
