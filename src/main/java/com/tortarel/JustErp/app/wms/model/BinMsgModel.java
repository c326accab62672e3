/*
 * Groups a SKU list, pack list, single SKU info and quantity info; every field starts null.
 */
package com.tortarel.JustErp.app.wms.model;

import com.tortarel.JustErp.lib.logic.model.SkuInfo;
import com.tortarel.JustErp.lib.logic.model.wms.QtyInfoModel;
import com.tortarel.JustErp.lib.logic.model.wms.Sku;

import java.util.ArrayList;

public class BinMsgModel {
    public ArrayList<Sku> skuList;
    public ArrayList<PackMsgModel> packList;
    public SkuInfo sku;
    public QtyInfoModel qtyInfo;



}
