/*
 * Carries one stall order's state (its DrpModel, WmsModel, SKU lines, upKey, order id and remark)
 * as one Serializable value; serializing it needs every field type to be serializable too.
 */
package com.tortarel.JustErp.app.stalls;

import com.tortarel.JustErp.app.stalls.refactor.model.DrpModel;
import com.tortarel.JustErp.app.stalls.refactor.model.SkuInfoModel;
import com.tortarel.JustErp.app.stalls.refactor.model.WmsModel;

import java.io.Serializable;
import java.util.ArrayList;

public class StallModel implements Serializable {
    public DrpModel drpModel;
    public WmsModel wmsModel;
    public ArrayList<SkuInfoModel> skuInfoModels;
    public String upKey;
    public String order_id;
    public String remark;

}
