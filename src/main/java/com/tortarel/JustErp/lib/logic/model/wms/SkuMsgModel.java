/*
 * Serializable bundle of everything held about one SKU: its SkuInfo, bin and pack location lists,
 * quantity summary, sales quantity, capacity, related Sku list, labels, raw fastjson objects
 * idList and noSeed, and creator names. It has no logic beyond toString.
 */
package com.tortarel.JustErp.lib.logic.model.wms;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.SkuInfo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class SkuMsgModel implements  Serializable{

    public SkuInfo sku;
    public String other_bin;
    public String recommendBin;
    public String coidName;
    public ArrayList<SkuLocationModel> packList;
    public ArrayList<SkuLocationModel> binList;
    public JSONObject idList;
    public JSONObject noSeed;
    public QtyInfoModel qtyInfo;
    public BigDecimal salesQty;
    public CapacityBean skuBins;
    public ArrayList<Sku> skuList;
    public  boolean IsPublishOrderTrace;
    public int showSalesQtyType;
    public ArrayList<String> labels;

    public String pickCreatorName;
    public String packageCreatorName;
    public String checkoutCreatorName;

    public String bin;

    /**
     * Prints only sku, packList, binList and qtyInfo, each through its own toString. A null field
     * prints as "null".
     */
    @Override
    public String toString() {
        return "SkuMsgModel{" +
                "sku=" + sku +
                ", packList=" + packList +
                ", binList=" + binList +
                ", qtyInfo=" + qtyInfo +
                '}';
    }


}
