/*
 * Holds a checkout order's detail and turns its scanned state into call parameters. Items carries
 * one Sku per line with its expected qty, checked_qty and collected serials, pack serials and
 * extra codes. Each build method packs these into a List<Object> of positional arguments built
 * around JSON strings. buildHangParam and buildCheckoutOParam start with io_id, buildPackParam and
 * buildPackSingleParam send one JSON object, and buildCheckoutQParam sends only lines with
 * serials. Items must be non-null before any build method except buildPackSingleParam, since those
 * methods iterate it directly. Packaging is appended as extra lines with item_type "包材".
 */
package com.tortarel.JustErp.app.wms.erp.checkout.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.wms.delivery.model.MultiPackageBean;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.utils.CommonUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：拣货单详单信息
 */
public class CheckoutMultiRespBean implements Serializable {

    /**是否是离线文件码*/
    public boolean isLocalCodeQ;

    public String co_id;
    public long wms_co_id;
    public long owner_co_id;

    public String status;
    public String l_id;
    public String lc_id;
    public String lc_name;
    public String Remark;
    public String WaveRemark;

    public boolean is_checkout;

    public int bin_id;

    public long io_id;

    public int qty;

    public HashMap<String, List<SubPack>> SkuPackList;

    public long o_id;

    //情况一
    public List<Sku> CombineItems;
    public HashMap<String, List<CombineSkuItem>> SrcSkuItems;

    //情况二
    public List<Sku> Items;
    public boolean StockEnabled;
    public HashMap<String, String> Skusns;

    public String Picker;

    public IoBean Io;

    //是否打印物流面单
    public boolean PrintExpress;

    /**
     * Returns [io_id, JSON array string] with every Items line, including unchecked ones with
     * their current checked_qty.
     */
    public List<Object> buildHangParam() {

        List<Object> params = new ArrayList<>();
        params.add(io_id);
        JSONArray jsonArray = new JSONArray();
        for (Sku item : Items) {
            JSONObject json = new JSONObject();
            json.put("sku_id", item.sku_id);
            json.put("qty", item.qty);
            json.put("checked_qty", item.checked_qty);
            json.put("name", item.name);
            json.put("properties_value", item.properties_value);
            StringBuilder str = new StringBuilder();
            // Serials are joined with commas and the trailing comma is trimmed, so ["A","B"]
            // becomes "A,B"; with no serials the builder stays empty.
            if (item.sku_sn != null && item.sku_sn.size() > 0) {

                for (String sn : item.sku_sn) {
                    str.append(sn).append(",");
                }
                str.setLength(str.length() - 1);
            }
            // packSnList is only written when non-empty, so the key is absent for lines without
            // pack serials.
            if (item.packSnList != null && item.packSnList.size() > 0) {
                json.put("packSnList", item.packSnList);
            }
            json.put("sku_sn", str);
            json.put("price", item.price);
            jsonArray.add(json);
        }
        params.add(jsonArray.toJSONString());
        return params;
    }

    /**
     * Builds a single JSON string from a CheckOutByPackBean. The packs list is assigned by
     * reference, not copied, and PackageMaterial stays null.
     */
    public List<Object> buildPackParam(List<String> packs, Sku packageBean, ArrayList<MultiPackageBean> mPackageList) {

        List<Object> params = new ArrayList<>();
        CheckOutByPackBean param = new CheckOutByPackBean();
        param.IOId = this.io_id;
        param.PackIds = packs;
        param.PackageMaterials = "";
        param.XConfirm = false;
        param.LcIds = "";

        List<CheckOutByPackBean.ItemBean> items = new ArrayList<>();
        for (Sku item : Items) {
            CheckOutByPackBean.ItemBean itemBean = new CheckOutByPackBean.ItemBean();
            itemBean.sku_id = item.sku_id;
            // i_id and r_qty are always sent as empty and 0, whatever the Sku holds.
            itemBean.i_id = "";
            itemBean.qty = item.qty;
            itemBean.checked_qty = item.checked_qty;
            itemBean.r_qty = 0;
            // The serial list is joined with commas, or an empty string is used otherwise.
            itemBean.sku_sn = CommonUtil.isNotEmptyList(item.sku_sn)?StringUtil.listToString(item.sku_sn,","):"";
            itemBean.price = item.price;
            items.add(itemBean);
        }
        // A non-empty package list wins: each entry becomes a line with its Qty as both qty and
        // checked_qty, and packageBean is ignored. Only when there is no list is packageBean added
        // once, with quantity 1.
        if(mPackageList!=null&&!mPackageList.isEmpty()) {
            for (int i = 0; i < mPackageList.size(); i++) {
                MultiPackageBean multiPackageBean = mPackageList.get(i);
                CheckOutByPackBean.ItemBean itemBean = new CheckOutByPackBean.ItemBean();
                itemBean.sku_id = multiPackageBean.PackageId;
                itemBean.qty = multiPackageBean.Qty;
                itemBean.checked_qty = multiPackageBean.Qty;
                itemBean.item_type = "包材";
                items.add(itemBean);
            }
        }else{
            if (packageBean != null) {
                CheckOutByPackBean.ItemBean itemBean = new CheckOutByPackBean.ItemBean();
                itemBean.sku_id = packageBean.sku_id;
                itemBean.qty = 1;
                itemBean.checked_qty = 1;
                itemBean.item_type = "包材";
                items.add(itemBean);
            }
        }
        param.Items = items;

        // fastjson writes the bean's public fields under their own names, so PackIds, IOId and
        // Items keep this casing.
        String paramStr = JSON.toJSONString(param);

        params.add(paramStr);
        return params;
    }

    /**
     * Unlike buildPackParam, this sends one pack id with no item lines and no LcIds.
     */
    public List<Object> buildPackSingleParam(String pack) {

        List<Object> params = new ArrayList<>();


        JSONObject param = new JSONObject();
        // IOId is the numeric io_id, not a string.
        param.put("IOId", io_id);
        param.put("PackId", pack);
        param.put("PackageMaterials", "");
        param.put("XConfirm", false);

        String paramStr = param.toJSONString();

        params.add(paramStr);
        return params;
    }

    /**
     * Returns one JSON string whose ItemInfo value is itself a JSON array string, so the items are
     * encoded twice.
     */
    public List<Object> buildCheckoutQParam() {


        List<Object> params = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();


        jsonObject.put("ioid", io_id);
        JSONArray jsonArray = new JSONArray();
        for (Sku item : Items) {
            JSONObject json = new JSONObject();
            // sku_id is only written alongside serials, so a line with only pack serials gets
            // packSnList without sku_id.
            if (item.sku_sn != null && item.sku_sn.size() > 0) {
                json.put("sku_id", item.sku_id);
                json.put("sku_sn", StringUtil.listToString(item.sku_sn,","));
            }

            if (item.packSnList != null && item.packSnList.size() > 0) {
                json.put("packSnList", item.packSnList);
            }
            // Lines with neither serials nor pack serials are dropped, so ItemInfo can be "[]".
            if (!json.isEmpty()) {jsonArray.add(json);}
        }

        jsonObject.put("ItemInfo", jsonArray.toJSONString());
        params.add(jsonObject.toJSONString());

        return params;
    }

    /**
     * Returns [io_id, item array string, IsForce] in that positional order.
     */
    public List<Object> buildCheckoutOParam(boolean IsForce, Sku packageBean,ArrayList<MultiPackageBean> mPackageList) {

        List<Object> params = new ArrayList<>();
        params.add(io_id);

        JSONArray jsonArray = new JSONArray();
        for (Sku item : Items) {
            JSONObject json = new JSONObject();
            json.put("sku_id", item.sku_id);
            if (item.sku_sn != null && item.sku_sn.size() > 0) {
                json.put("sku_sn", StringUtil.listToString(item.sku_sn,","));
            } else {
                json.put("sku_sn", "");
            }
            if (item.packSnList != null && item.packSnList.size() > 0) {
                json.put("packSnList", item.packSnList);
            }

            json.put("checked_qty", item.checked_qty);
            json.put("qty", item.qty);
            // The price is sent as text, e.g. 12.5 becomes "12.5" and 10 becomes "10.0".
            json.put("price", item.price + "");
            json.put("OnceSkus", item.OnceSkus);

            // Counts each code's repeats and sends them under the key PreCodes: perCodes
            // ["A","B","A"] gives {"A":2,"B":1}.
            if (item.perCodes != null && item.perCodes.size() > 0) {
                Map<String, Integer> objectHashMap = new HashMap<>();
                for (String per : item.perCodes) {
                    if (objectHashMap.containsKey(per)) {
                        objectHashMap.put(per, objectHashMap.get(per) + 1);
                    } else {
                        objectHashMap.put(per, 1);
                    }
                }

                // The map is round-tripped through a JSON string so that it lands in the line as a
                // JSONObject.
                String txt = JSON.toJSONString(objectHashMap);
                json.put("PreCodes", JSONObject.parseObject(txt));
            }

            jsonArray.add(json);
        }

        // Same packaging rule as buildPackParam: list entries replace packageBean.
        if (mPackageList != null && !mPackageList.isEmpty()) {
            for (int i = 0; i < mPackageList.size(); i++) {
                MultiPackageBean item = mPackageList.get(i);
                JSONObject json = new JSONObject();
                json.put("sku_id", item.PackageId);
                json.put("qty", item.Qty);
                json.put("checked_qty", item.Qty);
                json.put("item_type", "包材");
                jsonArray.add(json);
            }
        }else{
            if (packageBean != null) {
                JSONObject json = new JSONObject();
                json.put("sku_id", packageBean.sku_id);
                json.put("qty", 1);
                json.put("checked_qty", 1);
                json.put("item_type", "包材");
                jsonArray.add(json);
            }
        }

        params.add(jsonArray.toJSONString());

        params.add(IsForce);
        return params;
    }


    static public class IoBean implements Serializable {
        public long co_id;
        public long owner_co_id;
        public long wms_co_id;
        public boolean is_print_express;
    }

    static public class PackSnModel implements Serializable {
        public String pack_sn;
        public String sku_id;
        public int qty;
    }

    static public class Sku implements Serializable {

        public String i_id;
        public String sku_id;
        public String name;
        public String pic;
        public String properties_value;
        public int qty;
        public String sku_code;
        public String num_sku_id;
        public double price;
        public boolean is_gift;

        public int checked_qty;
        /**
         * These start empty, so a Sku built in code can collect serials and codes without a null
         * check.
         */
        public List<String> sku_sn = new ArrayList<>();
        public List<PackSnModel> packSnList = new ArrayList<>();

        public HashMap<String, Integer> OnceSkus = new HashMap<>();
        public List<String> perCodes = new ArrayList<>();

        //商品标签、其他SkuId、序列号/包装通用标识、有效期管理
        public List<String> other_skuids;
        public String sku_labels;
        public boolean IsSeriesNumber;
        public boolean limitBatchProduced;

        public boolean IsOrderUseQty;//批次指定优先级1:是则使用UseQty;否则使用item的qty
        public BigDecimal UseQty;//指定批次数量
        public BigDecimal TotalUseQty;//指定批次数量合计
        public String batchIdAndProducedDates;//指定批次及批次生产日期
        public String combine_sku_id;//组合装编号
        public int combine_sku_qty;//组合商品数量
        public boolean isLocalCombine;//是否是本地组合装
        public int localCombineSkuSrcQty;//本地组合原始数量

        /**
         * A line counts as done once checked_qty reaches qty; an over-scan such as 5 of 4 still
         * counts, and qty 0 is done from the start.
         */
        public boolean isChecked() {
            return checked_qty >= qty;
        }

    }

    static public class CombineSkuItem implements Serializable {
        public String src_sku_id;
        public int qty;
    }

    static public class SubPack implements Serializable {
        public String SkuId;
        public String SubPackId;
        public int SubPackQty;
        public String SubPackUnit;
    }
}
