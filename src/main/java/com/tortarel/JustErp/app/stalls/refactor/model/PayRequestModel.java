/*
 * Gathers everything one settlement call needs: the extra data, SKU lines, payment info and
 * remark, plus isScan defaulting to "0" and TYPE to empty.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 结算接口需要的全部数据（a页面，b页面的数据+结算需要的其他数据）
 */

public class PayRequestModel implements Serializable {
    public PayOtherDataModel otherDataModel;

    public ArrayList<PaySkuParamsModel> skuModelList;

    public PayInfoModel payInfoModel;

    public String remark; //订单备注

    public String isScan = "0";//   0 扫码   1 不扫码
    public String TYPE = "";    // PF 添加订单; DF 添加经销商订单; 默认为空
}
