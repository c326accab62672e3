package com.tortarel.JustErp.app.wms.model;

public class QuickSeedResult {

    /*"seed_finish_type": int,//完成类型: 1,完成sn;2,完成商品;3,完成订单;4,完成播种波次;5,订单重复扫描;7,sn重复扫描;
                        "co_id": string,//货主
                        "wave_id": string,//波次号
                        "total_qty": string,//分配量
                        "waitseed_qty": string,//未拣量
                        "sku_id": string,//商品编码
                        "sku_qty": int,//订单需要播种分配的数量，如果是sn这个数量为1
                        "sku_sn": string,//ｓｎ,播种sn时才有值
                        "p_key": string,//订单绑定标记
                        "io_id": string,//内部订单号
                        "o_id": string,//外部订单号
                        "bin": string,//分配库位
                        “message”:"//sn重复扫描时提示信息"
                        "i_id":"首选货位编码"
                        */
    //完成类型
    public static final int COMPLETE_SN = 1;
    /**
     * These values match seed_finish_type in the sample above; 6 has no constant.
     */
    public static final int COMPLETE_SKU = 2;
    public static final int COMPLETE_ORDER = 3;
    public static final int COMPLETE_WAVE = 4;
    public static final int COMPLETE_REPEAT_ORDER = 5;
    public static final int SN_REPEAT = 7;

    /**
     * Compare against the constants above; sku_qty is 1 when an sn was seeded.
     */
    public int seed_finish_type;
    public String co_id;
    public String wave_id;
    public String total_qty;
    public String waitseed_qty;
    public String sku_id;
    public int sku_qty;
    public String sku_sn;
    public String p_key;
    public String io_id;
    public String o_id;
    public String bin;
    public String message;
    public String i_id;
    public String pic;
    public String sku_info;

}
