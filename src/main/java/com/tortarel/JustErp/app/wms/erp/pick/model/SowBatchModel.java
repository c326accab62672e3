/*
 * Serializable so it can travel in an intent bundle; the order list starts empty, never null.
 */
package com.tortarel.JustErp.app.wms.erp.pick.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SowBatchModel implements Serializable{

    public String batchId;
    public List<SowOrderModel> orderModelList=new ArrayList<>();
}
