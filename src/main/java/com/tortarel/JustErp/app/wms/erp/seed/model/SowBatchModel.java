/*
 * Batch id, optional area id and order list; the list starts empty so callers can append directly.
 */
package com.tortarel.JustErp.app.wms.erp.seed.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SowBatchModel implements Serializable {

    public String areaId;//标识区域订单播种
    public String batchId;
    public List<SowOrderModel> orderModelList = new ArrayList<>();
}
