package com.tortarel.JustErp.lib.logic.model;

import java.util.List;

/**
 * 查询bin结果
 */
public class CheckBinResult {

    /**
     * warehouse : KNJCZWHH
     * bin : aaa
     * whId : 256
     * TotalQty : 1
     * pack_type :
     * IsSimplifyPack : false
     * pack_id :
     * 　"items":[
     *       {
     *        "sku_id":"asdf",   （商品SKUID）
     *        "name":"测试品b",  （商品资料的商品名称）
     *        "qty":159          （库存数量）
     *       }
     *     ]
     */
    public String bin;

    public int whId;
    public int TotalQty;
    public String pack_type;
    public String pack_id;
    public boolean IsSimplifyPack;

    public List<ItemsDTO> items;

    /**
     * One SKU line in the bin. qty is the usable amount and is held apart from freeze_qty and
     * pre_reduce_stock.
     */
    public static class ItemsDTO {
        public String sku_id;
        public String name;
        public int qty; //可用数量

        public String pb_date;
        public String expiration_date;
        public int freeze_qty; // 冻结库存
        public String pb_id;
        public int pre_reduce_stock; // 预扣库存
        // 供应商信息
        public int pb_supplier;
        public String pb_supplier_name;
        /**
         * Each item has its own pack_id, separate from the bin-level pack_id.
         */
        public String pack_id;
    }
}
