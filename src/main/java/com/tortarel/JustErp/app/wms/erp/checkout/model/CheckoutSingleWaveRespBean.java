/*
 * Serializable response describing a single-item wave for checkout. It holds the wave id and type,
 * logistics ids, per-order SKU quantity and sub-pack maps, SKU alias lists, and paper-pick and
 * local AN-scan flags.
 */
package com.tortarel.JustErp.app.wms.erp.checkout.model;

import com.alibaba.fastjson.JSONArray;
import com.tortarel.JustErp.lib.logic.model.AsSkuItem;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class CheckoutSingleWaveRespBean implements Serializable {

    public int wave_type;
    public List<String> lcids;
    public String remark;
    public String wave_id;
    public HashMap<String, String> SkuPickedQtys;// 一键出库时需要扣库存的sku，key为od，value为qty数量
    public HashMap<String, List<CheckoutMultiRespBean.SubPack>> SkuPacksDic;// key为od
    public List<CheckoutSingleWaveRespBean.Sku> SkuPickedMaps;
    /**
     * Left as a raw fastjson JSONArray, so callers read its entries by key rather than through a
     * typed model.
     */
    public JSONArray CoidSkuInfoDic;
    public String SkusTxt;//用于标准仓验证规格
    public List<AsSkuItem> as;
    public BigDecimal wait_check_inouts_qty;
    public boolean is_paper_pick;
    public boolean isLocalANScan;//本地对应AN码


    public static class Sku implements Serializable {
        public String SkuId;
        public List<String> OtherSkuIds;
        public String SkuCode;
    }
}
