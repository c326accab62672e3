/*
 * Builds the fixed option lists that selection screens show for shelving, wave and pick types,
 * warehouses, checkout actions, weighing modes, order ranges and logistics carriers. Each entry
 * pairs a display text with an identifier field such as id, key, flag, code or wh_id, and most
 * entries also carry an index. A few lists add or drop entries based on a WMSSettingModel passed
 * in, the WmsConfig singleton's config, or the "free_pick" shared-preference flag. Nothing is
 * cached: every call builds new objects, so a flag change shows up on the next call. The string
 * constants are the flag values that the per-item scan list uses.
 */
package com.tortarel.JustErp.lib.logic.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.model.ResultItemBean;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Declares no instance fields, so getOnShelvesTypeArr and getOnShelvesType4ZuArr work the same on
 * any instance; every other builder is static.
 */
public class ContansConfig {
    /**
     * Each constant's value equals its own name. Fourteen of them appear again as literal "flag"
     * strings in getEachScanTypeArr, so a value changed here must also be changed there.
     */
    public static final String AFTER_SCAN_EACH="AFTER_SCAN_EACH";//后置扫描
    public static final String ALLOCATE_IN="ALLOCATE_IN";//调拨
    public static final String CHECKOUT_PICK_EACH="CHECKOUT_PICK_EACH";//验货出库逐件扫描
    public static final String OFF_SHELVES_EACH="OFF_SHELVES_EACH";//下架逐件扫描
    public static final String ON_SHELVES_EACH="ON_SHELVES_EACH";//上架逐件扫描
    public static final String FREE_PICK_EACH="FREE_PICK_EACH";//自由拣货逐件扫描
    public static final String IN_BOX_EACH="IN_BOX_EACH";//装箱逐件扫描
    public static final String IN_COUNT_EACH="IN_COUNT_EACH";//入库逐件扫描
    public static final String INVENTORY_EACH="INVENTORY_EACH";//盘点逐件扫描
    public static final String MOVE_GOODS_EACH="MOVE_GOODS_EACH";//移货逐件扫描
    public static final String OUT_COUNT_EACH="OUT_COUNT_EACH";//出库逐件扫描
    public static final String PACKAGE_REGISTER="PACKAGE_REGISTER";
    public static final String PICK_EACH="PICK_EACH";//拣货逐件扫描
    public static final String PICK_RETURN_EACH="PICK_RETURN_EACH";//拣货归还逐件扫描
    public static final String PROCESS_OUT_WH = "PROCESS_OUT_WH";//加工出仓逐件扫描
    public static final String PURCHASE_OUT_EACH="PURCHASE_OUT_EACH";//采购退货逐件扫描
    public static final String SCHEDULE_DELIVERY_EACH = "SCHEDULE_DELIVERY_EACH";
    public static final String SHIPPING_PACK_EACH="SHIPPING_PACK_EACH";//发货装箱逐件扫描
    public static final String SPOT_CHECK_EACH="SPOT_CHECK_EACH";

    /**
     * 上架暂存位类型选项
     * */
    public JSONArray getOnShelvesTypeArr() {
        // The wh_id values follow the same key-to-warehouse pairing as getWareHousesArr, where
        // default is 1, return is 2, in is 3 and defective is 4. The index of each entry equals
        // its position in the array.
        JSONArray array = new JSONArray();
        JSONObject object1 = new JSONObject();
        object1.put("text", "通用暂存位");
        object1.put("key", "default");
        object1.put("wh_id", 1);
        object1.put("index", 0);
        object1.put("isShowValue", false);
        array.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("text", "进货暂存位");
        object2.put("key", "in");
        object2.put("index", 1);
        object2.put("wh_id", 3);
        object2.put("isShowValue", false);
        array.add(object2);

        JSONObject object3 = new JSONObject();
        object3.put("text", "次品暂存位");
        object3.put("key", "defective");
        object3.put("index", 2);
        object3.put("wh_id", 4);
        object3.put("isShowValue", false);
        array.add(object3);

        JSONObject object4 = new JSONObject();
        object4.put("text", "销退暂存位");
        object4.put("key", "return");
        object4.put("index", 3);
        object4.put("wh_id", 2);
        object4.put("isShowValue", false);
        array.add(object4);

        return array;
    }

    /**
     * 按组上架
     */
    public JSONArray getOnShelvesType4ZuArr(WMSSettingModel wmsSettingModel) {
        // The caller must pass a non-null wmsSettingModel, because its SkuOnlyOneBin field is read
        // below. Every entry stores type as the string "1", not a number.
        JSONArray array = new JSONArray();
        JSONObject object1 = new JSONObject();
        object1.put("text", "普通上架");
        object1.put("key", "default");
        object1.put("index", 0);
        object1.put("wh_id", 1);
        object1.put("type", "1");
        object1.put("isShowValue", false);
        array.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("text", "进仓上架");
        object2.put("key", "in");
        object2.put("index", 1);
        object2.put("wh_id", 3);
        object2.put("type", "1");
        object2.put("isShowValue", false);
        array.add(object2);

        // The return entry is added before the defective entry, which keeps index equal to
        // position for the first four entries, 0 to 3.
        JSONObject object4 = new JSONObject();
        object4.put("text", "销退上架");
        object4.put("key", "return");
        object4.put("index", 2);
        object4.put("wh_id", 2);
        object4.put("type", "1");
        object4.put("isShowValue", false);
        array.add(object4);

        JSONObject object3 = new JSONObject();
        object3.put("text", "次品上架");
        object3.put("key", "defective");
        object3.put("index", 3);
        // The defective entry here uses wh_id 5, while getOnShelvesTypeArr and getWareHousesArr
        // use 4 for the same key. Callers should not assume one wh_id mapping across these lists.
        object3.put("wh_id", 5);
        object3.put("type", "1");
        object3.put("isShowValue", false);
        array.add(object3);



        // When SkuOnlyOneBin is true, the bin entry becomes the fifth element at position 4 but
        // carries index 5. No entry in this list has index 4, so match on key rather than on
        // index.
        if (wmsSettingModel.SkuOnlyOneBin) {
            JSONObject object6 = new JSONObject();
            object6.put("text", "仓位上架");
            object6.put("key", "bin");
            object6.put("index", 5);
            object6.put("wh_id", 4);
            object6.put("type", "1");
            object6.put("isShowValue", false);
            array.add(object6);
        }
        return array;
    }


    public static JSONArray getScanTypeTypeArr() {
        // Only text and index are set here, with index equal to position: 0 is the normal scan and
        // 1 is the large-order scan.
        JSONArray array = new JSONArray();
        JSONObject object1 = new JSONObject();
        object1.put("text", "普通扫描");
        object1.put("index", 0);
        array.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("text", "大单扫描");
        object2.put("index", 1);
        array.add(object2);
        return array;
    }

    public static JSONArray getCheckTypeArr() {
        // The ids check_print, only_check and disable_check, with indexes 0 to 2, are shared by
        // getCheckTypeArrEx and getCheckLidTypeArr. A choice made in one list can be found in the
        // others by id.
        JSONArray array = new JSONArray();
        JSONObject object0 = new JSONObject();
        object0.put("text", "复核已打印最后一张快递单号，余单自动补打");
        object0.put("id", "check_print");
        object0.put("index", 0);
        array.add(object0);

        JSONObject object1 = new JSONObject();
        object1.put("text", "复核已打印最后一张快递单号，余单人工选择补打");
        object1.put("id", "only_check");
        object1.put("index", 1);
        array.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("text", "不复核，人工处理未实际打印风险");
        object2.put("id", "disable_check");
        object2.put("index", 2);
        array.add(object2);

        return array;
    }

    public static List<ResultItemBean> getCheckTypeArrEx() {
        // Uses the same three ids and long texts as getCheckTypeArr. The obj field holds the short
        // label that getCheckLidTypeArr uses as its text, so one bean carries both wordings.
        List<ResultItemBean> lIst = new ArrayList<>();
        ResultItemBean object0 = new ResultItemBean();
        object0.index = 0;
        object0.id = "check_print";
        object0.text = "复核已打印最后一张快递单号，余单自动补打";
        object0.obj = "复核并打印余单";
        lIst.add(object0);

        ResultItemBean object1 = new ResultItemBean();
        object1.index = 1;
        object1.id = "only_check";
        object1.text = "复核已打印最后一张快递单号，余单人工选择补打";
        object1.obj = "仅复核提示";
        lIst.add(object1);

        ResultItemBean object2 = new ResultItemBean();
        object2.index = 2;
        object2.id = "disable_check";
        object2.text = "不复核，人工处理未实际打印风险";
        object2.obj = "不复核";
        lIst.add(object2);

        return lIst;
    }

    public static JSONArray getWaveTypeArr() {
        // Each id is a numeric string, and index does not follow position. The multi-item
        // second-sort entry and the take-down task entry both have index 10, so index is not
        // unique and lookups should use id.
        JSONArray array = new JSONArray();
        JSONObject object1 = new JSONObject();
        object1.put("text", "所有类型");
        object1.put("id", "0");
        object1.put("index", 0);
        array.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("text", "一单一货");
        object2.put("id", "1");
        object2.put("index", 1);
        array.add(object2);


        JSONObject object3 = new JSONObject();
        object3.put("text", "一单多货");
        object3.put("id", "2");
        object3.put("index", 2);
        array.add(object3);

        JSONObject object4 = new JSONObject();
        object4.put("text", "多件二次分拣");
        object4.put("id", "10");
        object4.put("index", 10);
        array.add(object4);

        JSONObject object5 = new JSONObject();
        object5.put("text", "现场取货或大单");
        object5.put("id", "6");
        object5.put("index", 3);
        array.add(object5);

        JSONObject object6 = new JSONObject();
        object6.put("text", "整箱拣货");
        object6.put("id", "7");
        object6.put("index", 4);
        array.add(object6);

        JSONObject object7 = new JSONObject();
        object7.put("text", "组团拣货");
        object7.put("id", "9");
        object7.put("index", 6);
        array.add(object7);

        JSONObject object8 = new JSONObject();
        object8.put("text", "补货");
        object8.put("id", "8");
        object8.put("index", 5);
        array.add(object8);
        JSONObject object10 = new JSONObject();
        object10.put("text", "采购退货");
        object10.put("id", "5");
        object10.put("index", 7);
        array.add(object10);
        // The preference is read on every call. When it is true, the free-pick entry goes in at
        // position 9, which moves every later entry back by one. For example, the order-pick entry
        // is at position 9 when the flag is false and at position 10 when it is true, yet its
        // index stays 9 in both cases.
        if (JustSP.get().getBoolean("free_pick")) {
            JSONObject object9 = new JSONObject();
            object9.put("text", "自由拣");
            object9.put("id", "99");
            object9.put("index", 8);
            array.add(object9);

        }
        JSONObject object11 = new JSONObject();
        object11.put("text", "订单拣");
        object11.put("id", "101");
        object11.put("index", 9);
        array.add(object11);

        JSONObject object12 = new JSONObject();
        object12.put("text", "下架任务");
        object12.put("id", "12");
        object12.put("index", 10);
        array.add(object12);

        JSONObject object13 = new JSONObject();
        object13.put("text", "快销批次");
        object13.put("id", "13");
        object13.put("index", 11);
        array.add(object13);

        JSONObject object14 = new JSONObject();
        object14.put("text", "A+N批次");
        object14.put("id", "15");
        object14.put("index", 12);
        array.add(object14);

        JSONObject object15 = new JSONObject();
        object15.put("text", "组装");
        object15.put("id", "11");
        object15.put("index", 13);
        array.add(object15);

        JSONObject object16 = new JSONObject();
        object16.put("text", "移货批次");
        object16.put("id", "16");
        object16.put("index", 14);
        array.add(object16);

        return array;
    }

    public static JSONArray getExcludePickWaveTypeArr() {
        // Holds the all-types entry plus the free-pick and order-pick entries, so it returns one
        // to three elements depending on the flags. The indexes 8 and 9 match those in
        // getWaveTypeArr.
        JSONArray array = new JSONArray();
        JSONObject object1 = new JSONObject();
        object1.put("text", "所有类型");
        object1.put("id", "0");
        object1.put("index", 0);
        array.add(object1);

        if (JustSP.get().getBoolean("free_pick")) {
            JSONObject object5 = new JSONObject();
            object5.put("text", "自由拣");
            object5.put("id", "99");
            object5.put("index", 8);
            array.add(object5);
        }

        // The order-pick entry is left out only when IsAppPro and EnableProducedBatch are both
        // true; any other combination adds it. The singleton config is looked up separately for
        // each of the two fields.
        if (!WmsConfig.getInstance().getConfig().IsAppPro || !WmsConfig.getInstance().getConfig().EnableProducedBatch) {
            JSONObject object6 = new JSONObject();
            object6.put("text", "订单拣");
            object6.put("id", "101");
            object6.put("index", 9);
            array.add(object6);
        }
        return array;
    }

    public static JSONArray getPickWaveTypeArr() {
        // Has the same entries, ids and indexes as getWaveTypeArr but without free-pick and
        // order-pick. It reads no preference or config, so it always returns the same fourteen
        // entries, including the two that share index 10.
        JSONArray array = new JSONArray();
        JSONObject object1 = new JSONObject();
        object1.put("text", "所有类型");
        object1.put("id", "0");
        object1.put("index", 0);
        array.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("text", "一单一货");
        object2.put("id", "1");
        object2.put("index", 1);
        array.add(object2);


        JSONObject object3 = new JSONObject();
        object3.put("text", "一单多货");
        object3.put("id", "2");
        object3.put("index", 2);
        array.add(object3);

        JSONObject object4 = new JSONObject();
        object4.put("text", "多件二次分拣");
        object4.put("id", "10");
        object4.put("index", 10);
        array.add(object4);

        JSONObject object5 = new JSONObject();
        object5.put("text", "现场取货或大单");
        object5.put("id", "6");
        object5.put("index", 3);
        array.add(object5);

        JSONObject object6 = new JSONObject();
        object6.put("text", "整箱拣货");
        object6.put("id", "7");
        object6.put("index", 4);
        array.add(object6);

        JSONObject object7 = new JSONObject();
        object7.put("text", "组团拣货");
        object7.put("id", "9");
        object7.put("index", 6);
        array.add(object7);

        JSONObject object8 = new JSONObject();
        object8.put("text", "补货");
        object8.put("id", "8");
        object8.put("index", 5);
        array.add(object8);

        JSONObject object10 = new JSONObject();
        object10.put("text", "采购退货");
        object10.put("id", "5");
        object10.put("index", 7);
        array.add(object10);

        JSONObject object12 = new JSONObject();
        object12.put("text", "下架任务");
        object12.put("id", "12");
        object12.put("index", 10);
        array.add(object12);

        JSONObject object13 = new JSONObject();
        object13.put("text", "快销批次");
        object13.put("id", "13");
        object13.put("index", 11);
        array.add(object13);

        JSONObject object14 = new JSONObject();
        object14.put("text", "A+N批次");
        object14.put("id", "15");
        object14.put("index", 12);
        array.add(object14);

        JSONObject object15 = new JSONObject();
        object15.put("text", "组装");
        object15.put("id", "11");
        object15.put("index", 13);
        array.add(object15);

        JSONObject object16 = new JSONObject();
        object16.put("text", "移货批次");
        object16.put("id", "16");
        object16.put("index", 14);
        array.add(object16);

        return array;
    }

    public static JSONArray getWareHousesArr() {
        // Here index starts at 1 and equals wh_id. The pack_type strings match the key values in
        // getOnShelvesTypeArr, which links a warehouse to its staging option.
        JSONArray array = new JSONArray();
        JSONObject object0 = new JSONObject();
        object0.put("text", "主仓");
        object0.put("index", 1);
        object0.put("wh_id", 1);
        object0.put("pack_type", "default");
        array.add(object0);

        JSONObject object2 = new JSONObject();
        object2.put("text", "销退仓");
        object2.put("index", 2);
        object2.put("wh_id", 2);
        object2.put("pack_type", "return");
        array.add(object2);

        JSONObject object3 = new JSONObject();
        object3.put("text", "进货仓");
        object3.put("index", 3);
        object3.put("wh_id", 3);
        object3.put("pack_type", "in");
        array.add(object3);

        JSONObject object4 = new JSONObject();
        object4.put("text", "次品仓");
        object4.put("index", 4);
        object4.put("wh_id", 4);
        object4.put("pack_type", "defective");
        array.add(object4);

        return array;
    }

    public static JSONArray getToPackTypesArr() {
        // Index runs from 1 to 5 in order, but wh_id is not unique: the main-warehouse entry and
        // the pick entry both have wh_id 1 and differ only in pack_type. Callers that need to tell
        // them apart must use pack_type or index.
        JSONArray array = new JSONArray();
        JSONObject object0 = new JSONObject();
        object0.put("text", "主仓");
        object0.put("index", 1);
        object0.put("wh_id", 1);
        object0.put("pack_type", "default");
        array.add(object0);

        // Adding this entry shifts the later warehouses by one index compared with
        // getWareHousesArr. For example, the returns warehouse is index 3 here but index 2 there,
        // while its wh_id stays 2.
        JSONObject object1 = new JSONObject();
        object1.put("text", "拣货");
        object1.put("index", 2);
        object1.put("wh_id", 1);
        object1.put("pack_type", "pick");
        array.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("text", "销退仓");
        object2.put("index", 3);
        object2.put("wh_id", 2);
        object2.put("pack_type", "return");
        array.add(object2);

        JSONObject object3 = new JSONObject();
        object3.put("text", "进货仓");
        object3.put("index", 4);
        object3.put("wh_id", 3);
        object3.put("pack_type", "in");
        array.add(object3);

        JSONObject object4 = new JSONObject();
        object4.put("text", "次品仓");
        object4.put("index", 5);
        object4.put("wh_id", 4);
        object4.put("pack_type", "defective");
        array.add(object4);
        return array;
    }

    /**
     * 校验面单
     * */
    public static JSONArray getCheckLidTypeArr() {
        // Uses the same ids and indexes as getCheckTypeArr but with short labels, which match the
        // obj values in getCheckTypeArrEx.
        JSONArray array = new JSONArray();
        JSONObject object0 = new JSONObject();
        object0.put("text", "复核并打印余单");
        object0.put("id", "check_print");
        object0.put("index", 0);
        array.add(object0);

        JSONObject object1 = new JSONObject();
        object1.put("text", "仅复核提示");
        object1.put("id", "only_check");
        object1.put("index", 1);
        array.add(object1);


        JSONObject object2 = new JSONObject();
        object2.put("text", "不复核");
        object2.put("id", "disable_check");
        object2.put("index", 2);
        array.add(object2);

        return array;
    }

    /**
     * 验货操作
     */
    public static JSONArray getCheckout2Operate(boolean isSNActive) {
        // Returns between two and five entries depending on the two flags. Each entry's id is the
        // value a caller can switch on.
        JSONArray array = new JSONArray();
        //快递单号状态
        if (isSNActive) {
            JSONObject object0 = new JSONObject();
            object0.put("text", "开启先扫描快递单号");
            object0.put("id", "open_scan_lid");
            object0.put("index", 0);
            array.add(object0);

            JSONObject object1 = new JSONObject();
            object1.put("text", "关闭先扫描快递单号");
            object1.put("id", "close_scan_lid");
            object1.put("index", 1);
            array.add(object1);
        }

        JSONObject object2 = new JSONObject();
        object2.put("text", "挂起");
        object2.put("id", "HangCheckout");
        object2.put("index", 2);
        array.add(object2);


        // The forced-completion entry is added only when the config flag IsEnableXCheckout is set.
        // It takes index 3, which is also the index of the give-up entry below.
        if (WmsConfig.getInstance().getConfig().IsEnableXCheckout) {
            JSONObject object4 = new JSONObject();
            object4.put("text", "强制验货完成");
            object4.put("id", "ConfirmCheckOut");
            object4.put("index", 3);
            array.add(object4);
        }

        // The give-up entry is always last. When the forced entry is present, both entries have
        // index 3, so only id tells them apart.
        JSONObject object3 = new JSONObject();
        object3.put("text", "放弃验货， 并重新开始");
        object3.put("id", "GiveUpCheckout");
        object3.put("index", 3);
        array.add(object3);


        return array;
    }

    public static JSONArray getEachScanTypeArr(WMSSettingModel wmsSettingModel) {
        // Twelve entries are always present, and the two checks below can raise the count to
        // thirteen or fourteen. The caller must pass a non-null wmsSettingModel, because its
        // fields are read.
        JSONArray array = new JSONArray();
        JSONObject inCount = new JSONObject();
        inCount.put("text", "入库逐件扫描");
        // The flag strings are literals equal to the class constants of the same names, so any
        // comparison against a constant such as IN_COUNT_EACH matches.
        inCount.put("flag", "IN_COUNT_EACH");
        array.add(inCount);

        JSONObject outCount = new JSONObject();
        outCount.put("text", "出库逐件扫描");
        outCount.put("flag", "OUT_COUNT_EACH");
        array.add(outCount);

        JSONObject onShelves = new JSONObject();
        onShelves.put("text", "上架逐件扫描");
        onShelves.put("flag", "ON_SHELVES_EACH");
        array.add(onShelves);

        JSONObject offShelves = new JSONObject();
        offShelves.put("text", "下架逐件扫描");
        offShelves.put("flag", "OFF_SHELVES_EACH");
        array.add(offShelves);

        JSONObject inBox = new JSONObject();
        inBox.put("text", "装箱逐件扫描");
        inBox.put("flag", "IN_BOX_EACH");
        array.add(inBox);

        JSONObject pickBack = new JSONObject();
        pickBack.put("text", "拣货归还逐件扫描");
        pickBack.put("flag", "PICK_RETURN_EACH");
        array.add(pickBack);

        JSONObject invint = new JSONObject();
        invint.put("text", "盘点逐件扫描");
        invint.put("flag", "INVENTORY_EACH");
        array.add(invint);

        JSONObject moveGood = new JSONObject();
        moveGood.put("text", "移货逐件扫描");
        moveGood.put("flag", "MOVE_GOODS_EACH");
        array.add(moveGood);

        JSONObject purchaseOut = new JSONObject();
        purchaseOut.put("text", "采购退货逐件扫描");
        purchaseOut.put("flag", "PURCHASE_OUT_EACH");
        array.add(purchaseOut);

        JSONObject shipPack = new JSONObject();
        shipPack.put("text", "发货装箱逐件扫描");
        shipPack.put("flag", "SHIPPING_PACK_EACH");
        array.add(shipPack);

        JSONObject pick = new JSONObject();
        pick.put("text", "拣货逐件扫描");
        pick.put("flag", "PICK_EACH");
        array.add(pick);

        JSONObject freePick = new JSONObject();
        freePick.put("text", "自由拣货逐件扫描");
        freePick.put("flag", "FREE_PICK_EACH");
        array.add(freePick);

        // The checkout-pick entry is added only when CheckQty is true.
        if(wmsSettingModel.CheckQty){
            JSONObject checkPickEach = new JSONObject();
            checkPickEach.put("text", "验货出库逐件扫描");
            checkPickEach.put("flag", "CHECKOUT_PICK_EACH");
            array.add(checkPickEach);
        }

        // The processing-out entry is added only when IsOpenMo is true. Its flag value is
        // PROCESS_OUT_WH, which lacks the _EACH suffix the other flags have.
        if(wmsSettingModel.IsOpenMo){
            JSONObject processOutWh = new JSONObject();
            processOutWh.put("text", "加工出仓逐件扫描");
            processOutWh.put("flag", "PROCESS_OUT_WH");
            array.add(processOutWh);
        }
        return array;
    }

    public static JSONArray getCheckWeightTypeArr() {
        // These entries have no index field. Each id is a string from "0" to "5" that matches the
        // entry's position, so position 3 has id "3" and means skip the checkout weighing but
        // still ship.
        JSONArray array = new JSONArray();

        JSONObject object0 = new JSONObject();
        object0.put("text", "验货后称重");
        object0.put("id", "0");
        array.add(object0);


        JSONObject object1 = new JSONObject();
        object1.put("text", "验货后称重并发货");
        object1.put("id", "1");
        array.add(object1);


        JSONObject object2 = new JSONObject();
        object2.put("text", "无须验货称重");
        object2.put("id", "2");
        array.add(object2);

        JSONObject object3 = new JSONObject();
        object3.put("text", "无须验货称重并发货");
        object3.put("id", "3");
        array.add(object3);


        JSONObject object4 = new JSONObject();
        object4.put("text", "发货后称重");
        object4.put("id", "4");
        array.add(object4);
        JSONObject object5 = new JSONObject();
        object5.put("text", "自动判断称重并发货");
        object5.put("id", "5");
        array.add(object5);

        return array;
    }

    public static JSONArray getAddOnShelvesType(){
        // Uses a different shape from the other builders: name and code instead of text and id,
        // plus a value field that every entry sets to an empty string.
        JSONArray array = new JSONArray();
        JSONObject object1 = new JSONObject();
        object1.put("value", "");
        object1.put("name", "普通上架");
        object1.put("code", "putongshangjia");
        array.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("value", "");
        object2.put("name", "按箱上架");
        object2.put("code", "anxiangshangjia");
        array.add(object2);

        return array;
    }

    /**
     * 快销拣选方式
     * */
    public static JSONArray getQuickSaleType(){
        // Has the same name, code and value shape as getAddOnShelvesType and offers three pick
        // methods at positions 0 to 2. Callers identify the choice by code.
        JSONArray array = new JSONArray();
        JSONObject object1 = new JSONObject();
        object1.put("value", "");
        object1.put("name", "整单拣选");
        object1.put("code", "zhengdanjianxuan");
        array.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("value", "");
        object2.put("name", "拆单拣选");
        object2.put("code", "chaidanjianxuan");
        array.add(object2);

        JSONObject object3 = new JSONObject();
        object3.put("value", "");
        object3.put("name", "废单拣选");
        object3.put("code", "feidanjianxuan");
        array.add(object3);

        return array;
    }


    /**
     * 订单付款时长范围选项
     * */
    public static JSONArray getOrderRangeArr(){
        // Each key is an hours threshold stored as a string, "0", "48" or "72", where "0" is the
        // no-limit option. For example, picking index 2 yields key "72". The wh_id values only
        // repeat the shape of the shelving list.
        JSONArray array = new JSONArray();
        JSONObject object1 = new JSONObject();
        object1.put("text", "不限");
        object1.put("key", "0");
        object1.put("wh_id", 1);
        object1.put("index", 0);
        object1.put("isShowValue", false);
        array.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("text", "付款超48小时");
        object2.put("key", "48");
        object2.put("index", 1);
        object2.put("wh_id", 3);
        object2.put("isShowValue", false);
        array.add(object2);

        JSONObject object3 = new JSONObject();
        object3.put("text", "付款超72小时");
        object3.put("key", "72");
        object3.put("index", 2);
        object3.put("wh_id",4);
        object3.put("isShowValue", false);
        array.add(object3);



        return array;
    }


    public static JSONArray  getSpliteRangeArr() {
        // Each key is a word, not a number: all means no limit, qty selects the
        // minimum-arrival-rate rule and amount the minimum-arrival-amount rule. Index follows
        // position from 0 to 2.
        JSONArray array = new JSONArray();
        JSONObject object1 = new JSONObject();
        object1.put("text", "不限");
        object1.put("key", "all");
        object1.put("wh_id", 1);
        object1.put("index", 0);
        object1.put("isShowValue", false);
        array.add(object1);




        JSONObject object2 = new JSONObject();
        object2.put("text", "最低到货率");
        object2.put("key", "qty");
        object2.put("wh_id", 1);
        object2.put("index", 1);
        object2.put("isShowValue", false);
        array.add(object2);

        JSONObject object3 = new JSONObject();
        object3.put("text", "最低到货金额");
        object3.put("key", "amount");
        object3.put("index", 2);
        object3.put("wh_id", 3);
        object3.put("isShowValue", false);
        array.add(object3);
        return array;
    }

    public static JSONArray getSnScanRangeArr() {
        // Unlike the other ranges, key holds a Boolean: true for arrived and false for out of
        // stock. A reader must use it as a boolean, not as a string.
        JSONArray array = new JSONArray();
        JSONObject object1 = new JSONObject();
        object1.put("text", "到货");
        object1.put("key", true);
        object1.put("wh_id", 1);
        object1.put("index", 0);
        object1.put("isShowValue", false);
        array.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("text", "缺货");
        object2.put("key", false);
        object2.put("index", 1);
        object2.put("wh_id", 3);
        object2.put("isShowValue", false);
        array.add(object2);

        return array;

    }

    public static JSONArray getSnScanTopSpeedArr() {
        // Has two entries with only text and index. Index 0 is the arrival scan and index 1 voids
        // a label.
        JSONArray array = new JSONArray();
        JSONObject object1 = new JSONObject();
        object1.put("text", "到货扫描");
        object1.put("index", 0);
        array.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("text", "标签作废");
        object2.put("index", 1);
        array.add(object2);

        return array;
    }


    /**
     * 波次类型 选择
     */
    public static JSONArray getTaskWaveTypeArr() {
        // The ids 88, 89 and 90 do not overlap any id in getWaveTypeArr, and only the all-types
        // entry with id "0" is shared. Index follows position from 0 to 3.
        JSONArray array = new JSONArray();
        JSONObject object1 = new JSONObject();
        object1.put("text", "所有类型");
        object1.put("id", "0");
        object1.put("index", 0);
        array.add(object1);

        JSONObject object2 = new JSONObject();
        object2.put("text", "散货");
        object2.put("id", "88");
        object2.put("index", 1);
        array.add(object2);


        JSONObject object3 = new JSONObject();
        object3.put("text", "进仓");
        object3.put("id", "89");
        object3.put("index", 2);
        array.add(object3);


        JSONObject object4 = new JSONObject();
        object4.put("text", "补货");
        object4.put("id", "90");
        object4.put("index", 3);
        array.add(object4);
        return array;
    }

    /**
     * 物流公司选项，首项为自动匹配
     */
    public static List<ResultItemBean> getLogisticsCompany() {
        // The first item has an empty id and index 0, which stands for automatic matching; the
        // carriers follow it.
        List<ResultItemBean> lIst = new ArrayList<>();
        ResultItemBean object1 = new ResultItemBean();
        object1.text = "- 自动匹配 -";
        object1.id = "";
        object1.index = 0;
        lIst.add(object1);
        // In the LogisticsCompanys map, each key becomes a bean id and the matching value becomes
        // its text. A null or empty map leaves the list with only the auto-match item.
        Map<String,String> obj = WmsConfig.getInstance().getConfig().LogisticsCompanys;
        if (obj != null && obj.size() > 0) {
            int i = 1;
            // Indexes count up from 1 in the map's key iteration order, so list order depends on
            // the map implementation. For example, a map with two keys produces three beans with
            // indexes 0, 1 and 2.
            for (String key : obj.keySet()) {
                ResultItemBean log = new ResultItemBean();
                log.text = obj.get(key);
                log.id = key;
                log.index = i;
                i++;
                lIst.add(log);
            }
        }
        return lIst;


    }
}
