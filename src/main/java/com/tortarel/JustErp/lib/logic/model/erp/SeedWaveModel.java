/*
 * Holds one wave at the seeding stage. Per its own note, it keeps the Inouts, SkuMaps and
 * Pick2SkuSns data that is sent on submit. It also holds seed records, serial statuses, local
 * names, counts and seed-car binding fields.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class SeedWaveModel {

    /*Inouts,SkuMaps,Pick2SkuSns 提交参数以及存储多单绑定条码静态数据*/
    public List<InoutModel> Inouts;
    public JSONObject SkuMaps;
    public JSONArray Pick2SkuSns;

    public String wave_bin; //: "24",-
    public int qty; //: 2,-
    public List<SeedModel> Seeds;
    public List<String> SkusnStatus; //: ["00000J00800U00200048","20212c00800U00200048"]
    public int wave_id; //:3607600721412608
    public boolean finished;
    public String remark;
    /**
     * co_id starts as an empty string, matching InoutModel.
     */
    public String co_id = "";

    public JSONObject SkuNameDic; // 本地skuid-name字典，如果要在播种处显示商品名字 则用此字典查询
    /*包裹数量*/
    public int sku_qty;
    /*数量*/
    public int seed_qty;
    /*已播*/
    public int seed_begin;
    /*订单数*/
    public String order_count;
    /*是否需要绑定播种车*/
    public boolean IsNeedBindSeedCar;
    /*播种车*/
    public String CarryCode;
}
