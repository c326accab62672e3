/*
 * Serializable response holder: a typed WarehouseBean list plus PosShops kept as an untyped
 * fastjson JSONObject.
 */
package com.tortarel.JustErp.app.wms.erp.allocate.model.response;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.erp.allocate.model.WarehouseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class WareHouseRespBean implements Serializable {
    public ArrayList<WarehouseBean> PartnersWarehouseList;

    public JSONObject PosShops;
}
