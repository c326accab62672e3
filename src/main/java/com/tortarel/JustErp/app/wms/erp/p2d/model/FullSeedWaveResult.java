/*
 * Holds one wave's seeding result as public fields: the wave's header values and counts, its seed
 * list, the orders in the wave with their item lines and unique-code records, and a shared string
 * map. The orders are the nested InoutsBean values, and each one owns its own ItemsBean and
 * SkusnsBean lists.
 */
package com.tortarel.JustErp.app.wms.erp.p2d.model;

import com.tortarel.JustErp.lib.logic.model.erp.SeedModel;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FullSeedWaveResult {

    public int wave_id;
    public String day_text;// 波次日期
    public String status;// 波次状态 待拣货、已分播等
    public int _rate;// 波次状态百分比
    public int _out_count;
    public int _wait_count;
    public int _del_count;
    public int _waitseed_count;
    public String wave_bin;// 波次箱号
    public List<SeedModel> Seeds;
    public List<InoutsBean> Inouts;
    public ConcurrentHashMap<String, String> SkuMaps;

    public static class InoutsBean {
        public int idx;// 波次内序号0，1，2。。
        public int io_id;// 订单id
        public int qty;// 商品有效种货量
        /**
         * Protected, so code outside this package and outside subclasses can only read it, through
         * getSeededQty.
         */
        protected int seed_qty;// 商品分播数量
        public int o_id;
        public String status;
        public String lc_id;
        public String _p2d_status;
        public List<ItemsBean> items;
        public List<SkusnsBean> skusns;

        public static class ItemsBean {

            public int io_id;
            public int seed_qty;
            public int qty;
            public String sku_id;
            public Object ioi_id;
        }


        public static class SkusnsBean {

            public int io_id;
            public int wave_id;
            public String bin;
            public String sku_id;
            public String sku_sn;// 唯一码
            public String status;
            public Object io_date;

        }

        /**
         * Returns seed_qty unchanged; this getter is the only member here that reads it.
         */
        public int getSeededQty() {
            return seed_qty;
        }
    }

}
