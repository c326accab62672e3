/*
 * Serializable payment request with order, drp user, warehouse, remark, rule flag and SKU lines.
 * type starts at 0, which matches none of TYPE_PFKD, TYPE_NHKD or TYPE_FXBH (1, 2, 3) until a
 * caller sets it.
 */
package com.tortarel.JustErp.app.stalls.refactor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StallPayParamsRequestModel implements Serializable {
    public String order_id;
    public String drp_id;
    public String drp_name;
    public String wms_co_id;
    public String remark;
    public boolean isautosaverule;

    //类型   1为普通快递（PFKD）、2为农货快递（NHKD）、3为分销拼货 （FXBH）
    public int type = 0;
    public ArrayList<PaySkuParamsModel> skuModels;

    public static final int TYPE_PFKD = 1;
    public static final int TYPE_NHKD = 2;
    public static final int TYPE_FXBH = 3;
}
