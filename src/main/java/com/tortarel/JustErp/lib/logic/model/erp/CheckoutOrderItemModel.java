/*
 * Holds one item line of an order under inspection. It carries the SKU identity, and the required,
 * checked and left quantities as ints. It also records which combined SKU the line belongs to,
 * with related SKUs as raw JSON. It keeps serial and one-item-one-code data and batch or
 * production-date text. Some fields start as empty strings or lists so callers can use them at
 * once. The others, including all the BigDecimal quantities, start as null or zero.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CheckoutOrderItemModel {
    public String sku_id; //: "L6-173",-
    public int qty; //: 2,-
    public String name; //: "L6新款雨衣",-SKU名
    public String properties_value; //: "雨衣大号 黑色 10000250",-SKU规格
    public int checked_qty; //: 24,-
    public String sku_code;
    public String pic;
    public List<String> labels;
    /**
     * Starts as an empty string rather than null, unlike labels.
     */
    public String sku_labels = "";
    public int left_qty; //:2

    public String item_type = "";

    public String combine_sku_id; //": "T1341", //所属组合装SKU
    public int combine_sku_qty; //": 1, //所属组合装SKU数量
    public JSONArray other_skuids; //":[{"sku_id":"SP1329","name":"健康棉拖鞋","properties_value":"白色 39/40","qty":1}, //关联SKU信息
    public double price;

    public boolean isShow = true; //控制组合商品的其他子商品的显示与隐藏
    public List<SrcInfoModel> srcInfoModels;
    public BigDecimal UseQty;
    public BigDecimal TotalUseQty;
    public boolean IsOrderUseQty;

    public boolean is_gift; // 判断是否是赠品

    public String i_id;

    /**
     * Starts as an empty mutable list, so entries can be added without a null check.
     */
    public List<PackSnModel> packSnList = new ArrayList<>();

    /**
     * sku_sn starts as null, while snList below starts empty.
     */
    public List<String> sku_sn;
    public List<String> snList = new ArrayList<>();

    public List<String> perCodes; // 本地数据,保存已扫码个数, 一物一码属性
    public int localCheckedQty; // 本地数量,用于一物一码提交时减少数量使用

    public JSONObject OnceSkus; // 一物一码时数组
    public boolean IsSeriesNumber; // 是否一物一码， 接口有参

    /*批次*/
    public String batchIds;
    public String producedDates;
    public String batchIdAndProducedDates;
    public String num_sku_id;
    public boolean limitBatchProduced;
}
