/*
 * Builds the payload for submitting a scheduled arrival. The header fields are set directly, and
 * goods go into packItems, skuItems or both. transformSummitData turns the bean into a JSONObject
 * and removes the display-only keys before it is sent. The Java lists themselves are left
 * unchanged, so the same bean can still drive the screen after the payload is built.
 */
package com.tortarel.JustErp.app.mobile.crm.model.requestModel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ScheduleSubmitReqBean implements Serializable {

    /**
     * 预约时间，格式：yyyy-MM-dd
     */
    public String planArriveTime;
    /**
     * 单据编号
     */
    public String poId;
    /**
     * 预约方类型 : 1.代客预约 2.采购预约
     */
    public int role;
    /**
     * (采购预约可不填,后台是取登录商家id)
     */
    public String purchaserCoId;
    /**
     * (采购预约可不填,后台是取登录商家id)
     */
    public String supplierCoId;
    public int supplierId;
    /**
     * 申请备注
     */
    public String remark;
    /**
     * (采购预约可不填,后台是取登录商家id)
     */
    public String warehouseCoId;
    /**
     * 是否启用库存锁定,true-启用,false-禁用
     */
    public boolean useInventory;
    /**
     * 到货类型 : 1.封装 2.散货 3.商品明细
     */
    public int type;

    /**
     * Both lists start empty rather than null, so callers can add to them straight away and the
     * serialized form has arrays.
     */
    public List<PackSkuItem> packItems = new ArrayList<>();
    public List<Sku> skuItems = new ArrayList<>();

    public static class PackSkuItem implements Serializable {
        /**
         * id随便传一个就行，缺失后台会空null指针
         */
        public String packId;

        /**
         * SKUs to schedule within this pack.
         */
        public List<Sku> item = new ArrayList<>();
        /**
         * Kept on the bean alongside item, but transformSummitData removes it from each pack's
         * JSON.
         */
        public List<Sku> originSkuList = new ArrayList<>();
    }

    public static class Sku implements Serializable {
        /*
         * item的skuId传入当前需要预约的子商品的id
         * */
        public String skuId;
        /*
         * 预约数量
         * */
        public BigDecimal qty;
        public String iId;
        public String name;
        public String pic;
        public String propertiesValue;
    }

    /**
     * Returns a JSON copy of this bean without the display-only fields. In each pack it drops
     * originSkuList, and in each SKU under packItems.item and skuItems it drops pic,
     * propertiesValue, iId and name. For example, a pack item with skuId, qty, iId, name, pic and
     * propertiesValue comes out as just skuId and qty, while packId stays on the pack.
     */
    public JSONObject transformSummitData() {
        // Serializing to a string and parsing it back gives a separate JSONObject tree. The
        // removals below therefore touch only the copy and never the bean's own lists.
        String reqJsonStr = JSON.toJSONString(this);
        JSONObject reqJSONObject = JSON.parseObject(reqJsonStr);
        try {
            // Passes null as the fallback, so if this array is missing, the emptiness check below
            // skips the loop.
            JSONArray packItems = StringUtil.getJSONArray(reqJSONObject, "packItems", null);
            if (CommonUtil.isNotEmptyList(packItems)) {
                for (int i = 0; i < packItems.size(); i++) {
                    // Assumes every array element parsed as a JSONObject. Any other type fails the
                    // cast and ends up in the catch below.
                    JSONObject jsonObject = (JSONObject) packItems.get(i);
                    //originSkuList是前端记录用的，接口提交时需移除
                    jsonObject.remove("originSkuList");

                    JSONArray itemJSONArray = StringUtil.getJSONArray(jsonObject, "item", null);
                    if (CommonUtil.isNotEmptyList(itemJSONArray)) {
                        for (int j = 0; j < itemJSONArray.size(); j++) {
                            JSONObject itemJSONObject = (JSONObject) itemJSONArray.get(j);
                            itemJSONObject.remove("pic");
                            itemJSONObject.remove("propertiesValue");
                            itemJSONObject.remove("iId");
                            itemJSONObject.remove("name");
                        }
                    }

                }
            }
            JSONArray skuItems = StringUtil.getJSONArray(reqJSONObject, "skuItems", null);
            if (CommonUtil.isNotEmptyList(skuItems)) {
                for (int i = 0; i < skuItems.size(); i++) {
                    // Top-level SKUs get the same removals as the items inside packs.
                    JSONObject itemJSONObject = (JSONObject) skuItems.get(i);
                    itemJSONObject.remove("pic");
                    itemJSONObject.remove("propertiesValue");
                    itemJSONObject.remove("iId");
                    itemJSONObject.remove("name");
                }
            }
        } catch (Throwable ex) {
            // Any failure is only printed. The object is still returned, possibly with some fields
            // already removed and others not.
            ex.printStackTrace();
        }
        // The object returned is always the parsed copy, even when the stripping stopped partway
        // through.
        return reqJSONObject;
    }
}
