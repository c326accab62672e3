/*
 * Links each search label in selectType to one field of PurchaseSearchModel, through the label's
 * position in the array. bindData reads that field for a label and dealWhere writes it.
 * dealWhereJson turns the model's purchaser name, remark and sort field into name/value JSON
 * filter entries. getHeaderStrTagArray turns the purchaser name and remark into display tags.
 */
package com.tortarel.JustErp.app.mobile.page.supply.presenters;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.app.mobile.page.supply.bean.PurchaseSearchModel;
import com.tortarel.JustErp.common.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseSearchPresent {
    /**
     * KEY_INDEX and KEY_INFO are the keys of the map bindData returns.
     */
    public static final String KEY_INDEX = "index";
    public static final String KEY_INFO = "info";


    /**
     * Order matters: bindData reports positions in this array, and the fixed indexes 4 and 5
     * elsewhere mean purchaser and remark.
     */
    public final String[] selectType = {"入库单号", "采购单号", "商品编码", "商品款号", "采购员","备注", "供应商款号", "供应商商品编码"};
    /**
     * 获取选择的类型
     *
     * @return
     */
    public String[] getSelectType(){
        return selectType;
    }

    /**
     * 显示的控件，搜索使用
     *
     * @param tempModel
     */
    public final Map<String,Object> bindData(PurchaseSearchModel tempModel){
        // keyType must be non-null, since equals is called on it. Example: "采购单号" gives index 1
        // and info po_id. A label not in the array gives index 0 with empty info.
        Map<String,Object> resultMap = new HashMap<>(2);
        if (tempModel.keyType.equals(selectType[0])) {
            resultMap.put(KEY_INDEX, 0);
            resultMap.put(KEY_INFO, tempModel.ioid);
        }else  if (tempModel.keyType.equals(selectType[1])) {
            resultMap.put(KEY_INDEX, 1);
            resultMap.put(KEY_INFO, tempModel.po_id);
        }else  if (tempModel.keyType.equals(selectType[2])) {
            resultMap.put(KEY_INDEX, 2);
            resultMap.put(KEY_INFO, tempModel.sku_id);
        }else  if (tempModel.keyType.equals(selectType[3])) {
            resultMap.put(KEY_INDEX, 3);
            resultMap.put(KEY_INFO, tempModel.i_id);
        }else  if (tempModel.keyType.equals(selectType[4])) {
            resultMap.put(KEY_INDEX, 4);
            resultMap.put(KEY_INFO, tempModel.purchaser_name);
        }else  if (tempModel.keyType.equals(selectType[5])) {
            resultMap.put(KEY_INDEX, 5);
            resultMap.put(KEY_INFO, tempModel.remark);
        }else  if (tempModel.keyType.equals(selectType[6])) {
            resultMap.put(KEY_INDEX, 6);
            resultMap.put(KEY_INFO, tempModel.supplier_id);
        }else  if (tempModel.keyType.equals(selectType[7])) {
            resultMap.put(KEY_INDEX, 7);
            resultMap.put(KEY_INFO, tempModel.supplier_sku_id);
        } else {
            resultMap.put(KEY_INDEX, 0);
            resultMap.put(KEY_INFO, "");
        }
        return resultMap;
    }

    public final void dealWhere(String keyType,String where,PurchaseSearchModel tempModel){
        // Blanks these six fields before writing one of them, so the model holds at most one of
        // these conditions. An unmatched keyType leaves all six empty.
        tempModel.ioid = "";
        tempModel.po_id= "";
        tempModel.sku_id = "";
        tempModel.i_id = "";
        tempModel.purchaser_name = "";
        tempModel.remark = "";

        if (keyType.equals(selectType[0])) tempModel.ioid = where;
        else if (keyType.equals(selectType[1])) tempModel.po_id = where;
        else if (keyType.equals(selectType[2])) tempModel.sku_id = where;
        else if (keyType.equals(selectType[3])) tempModel.i_id = where;
        else if (keyType.equals(selectType[4])) tempModel.purchaser_name = where;
        else if (keyType.equals(selectType[5])) tempModel.remark = where;
        else if (keyType.equals(selectType[6])) tempModel.supplier_id = where;
        else if (keyType.equals(selectType[7])) tempModel.supplier_sku_id = where;
    }

    /**
     * Appends to the caller's array: purchaser_name and remark entries only when those fields are
     * non-empty, then a sort_field entry every time.
     */
    public final void dealWhereJson(PurchaseSearchModel searchModel,JSONArray jsonArray){
        if (!StringUtil.isEmpty(searchModel.purchaser_name)) {
            JSONObject jsonMoHuList = new JSONObject();
            jsonMoHuList.put("name", "purchaser_name");
            jsonMoHuList.put("value", searchModel.purchaser_name);
            jsonArray.add(jsonMoHuList);
        }

        if (!StringUtil.isEmpty(searchModel.remark)) {
            JSONObject jsonMoHuList = new JSONObject();
            jsonMoHuList.put("name", "remark");
            jsonMoHuList.put("value", searchModel.remark);
            jsonArray.add(jsonMoHuList);
        }
        // The entry is built as JSON text and then parsed; a null or empty sortWhere gives an
        // empty value rather than null.
        JSONObject sortWhere = JSONObject.parseObject("{\"name\":\"sort_field\",\"value\":\"" + (TextUtils.isEmpty(searchModel.sortWhere) ? "" : searchModel.sortWhere) + "\"}");
        jsonArray.add(sortWhere);
    }

    /**
     * 选择的条件，搜索用
     * @param searchModel
     * @param list
     */
    public final void getHeaderStrTagArray(PurchaseSearchModel searchModel, List<String> list) {
        // Each tag is the label plus a full-width colon plus the value, e.g. remark "urgent" gives
        // "备注：urgent". Empty fields add no tag.
        if (!StringUtil.isEmpty(searchModel.purchaser_name)) {
            list.add(selectType[4] + "：" +searchModel.purchaser_name);
        }

        if (!StringUtil.isEmpty(searchModel.remark)) {
            list.add(selectType[5] + "：" +searchModel.remark);
        }
    }

}
