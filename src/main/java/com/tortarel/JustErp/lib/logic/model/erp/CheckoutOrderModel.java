/*
 * Holds one order in an inspection wave. It carries its ids, courier fields that go back with the
 * inspection result, and the item and gift lists. It also has several fields filled locally rather
 * than by the interface, such as labelItems, localItemsSku and SeedSkuSns. Raw JSON fields keep
 * serial numbers and order codes as sent.
 */
package com.tortarel.JustErp.lib.logic.model.erp;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.utils.NeatKeyMap;

import java.util.List;
import java.util.Map;

public class CheckoutOrderModel {
    public long io_id; //: 3607600721412608,-
    public long o_id;
    public String l_id; //: "AL20211156902",-
    public boolean is_checkout; //:false,- 是否已验货
    public String status; //: "未出库",-
    public long wave_id;
    public int qty;
    public String lc_id; //": "15", //接口传值，验货后需要带入
    public String lc_name; //": "韵达快递", //同上
    /**
     * Items and Gifts both use CheckoutOrderItemModel. Per the labelItems note, gifts are removed
     * from Items.
     */
    public List<CheckoutOrderItemModel> Items;
    public List<CheckoutOrderItemModel> Gifts;
    public List<CheckoutOrderItemModel> labelItems; //本地数据,存Items与属性 是赠品, Items已删除赠品
    public NeatKeyMap<String, Boolean> localItemsSku; // 本地数据 key:data.data sku_code
    public List<String> SeedSkuSns; // 本地数据 用于点波次不能验货
    public String Picker;
    public int bin_id;
    public JSONObject Skusns; // {"SP3693":["aaaa","1234"]}
    public String logistics_company;
    /**
     * Remark starts as an empty string. The other String fields start as null.
     */
    public String Remark = "";
    public boolean PrintExpress; //: false
    public String WaveRemark; //波次备注
    public String BuyerMessage; // 买家留言
    public String co_id; //":"10010",
    public String batchIds;

    /*批次商品校验*/
    public Map<String, List<SrcInfoModel>> SrcSkuItems; //: {"num_sku": [],
    public JSONObject OrderCodes;

    public boolean notLimitBatchProduced; //组合装 是否至少存在一个有批次号或生产日期
    public String producedDates;
}
