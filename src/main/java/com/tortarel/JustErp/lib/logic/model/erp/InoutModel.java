/*
 * Holds one document being seeded. It carries its totals, the item currently being seeded and its
 * item list. It holds serial numbers both as plain status strings and as SkuSnModel records, plus
 * order codes as raw JSON.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;

public class InoutModel {
    public long io_id; //: 3604875251659200,-
    /**
     * co_id starts as an empty string rather than null, unlike the other String fields.
     */
    public String co_id = ""; //: "10010",-
    public String lc_id; //: "15",-
    public BigDecimal qty; //: 110.000000,-
    /**
     * Sits beside qty. In the example values, 100 of 110 are seeded.
     */
    public BigDecimal seeded_qty; //: 100.000000,-
    public InoutItemModel seeding_item; //: {"qty":1,"sku_id":"10210103511","name":"有赞测试","i_id":"10210103511","susp_qty":0,"ioi_id":3604874431164416},-
    public List<InoutItemModel> items; // 因为接口切片只有一条
    public List<String> skusn_status; //: ["BFQHX3DD2HX","BFQHX3DD2HY"],-
    public List<SkuSnModel> skusns; //[{"sku_sn":"LBDBQDCEsss0001","status":""},{"sku_sn":"LBDBQDCEsss0002","status":""}],-
    public String p2dStatus;
    public int bin_id;
    public boolean finished;
    public String status;

    public int idx; //为测试
    public boolean isSeed;
    public JSONObject order_codes; //{"E3934344650751723667":"00006043","E6668964718255231530":"45450264"}
}
