/*
 * Reads the current on/off value of many user settings from JustSP into one map and posts it as a
 * single custom analytics event named switch_status. Each entry maps a report key to "1" or "0".
 * Report keys differ from the stored keys, so renaming either side changes what the report shows.
 * record() is static, keeps no state and reads storage on every call, so it reports the values as
 * they are at that moment.
 */
package com.tortarel.JustErp.app.about.utils;

import android.text.TextUtils;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.SpConstant;
import com.tortarel.JustErp.lib.logic.umeng.UMengEvent;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SwitchStat {
    //记录所有开关的开启/关闭状态
    public static void record() {
        // LinkedHashMap keeps insertion order, so the parameters are handed over in the order they
        // are written here.
        HashMap<String, Object> map = new LinkedHashMap<>();
        // Settings stored as booleans go straight through getBoolean; what a missing key yields
        // depends on JustSP.
        map.put("tcp_seed", JustSP.get().getBoolean("PDA_SEND_TCP") ? "1" : "0");
        // This setting is stored as text: only the exact string "true" reports "1", while a
        // missing value, "TRUE" or "1" all report "0".
        map.put("pick_fill_qty", TextUtils.equals("true", JustSP.get().getString("AUTO_FILLING_NUM_FLAG")) ? "1" : "0");
        map.put("pickseednojump_cabinet_simple", JustSP.get().getBoolean("PICK_SEED_SHOW_LABEL") ? "1" : "0");
        map.put("pick_carry_code", TextUtils.equals("true", JustSP.get().getString(SpConstant.AUTO_PICK_CARRY_CODE)) ? "1" : "0");
        map.put("skip_finish_longpress", TextUtils.equals("true", JustSP.get().getString("AUTO_PICK_SKIP")) ? "1" : "0");

        // String-stored and boolean-stored settings are mixed throughout, so each key must be read
        // the same way it is written elsewhere, or it will always report "0".
        map.put("pio_incount_fill_qty", TextUtils.equals("true", JustSP.get().getString("AUTO_INPUT_NUM")) ? "1" : "0");
        map.put("type_package", TextUtils.equals("true", JustSP.get().getString("INPUT_PACKAGE_SKUID")) ? "1" : "0");
        map.put("shopname_user_remark", TextUtils.equals("true", JustSP.get().getString("CO_NAME_CHNANG")) ? "1" : "0");
        map.put("batchId_match_time", JustSP.get().getBoolean("WMS_BATCH_FORMAT") ? "1" : "0");
        map.put("typein_endtime_to_created", JustSP.get().getBoolean("ENDDATE_PRODUCTDATE") ? "1" : "0");
        map.put("typein_created_expires", JustSP.get().getBoolean("key_expiration_date") ? "1" : "0");
        map.put("mixpick_showpackid", TextUtils.equals("true", JustSP.get().getString("SHOW_PACK")) ? "1" : "0");
        map.put("show_search_float", JustSP.get().getBoolean("key_float_search") ? "1" : "0");
        map.put("seed_jump_cabinet", JustSP.get().getBoolean("SEED_LOOK_PICK") ? "1" : "0");
        map.put("hide_wave_list", JustSP.get().getBoolean("key_hide_seed_list") ? "1" : "0");
        map.put("onshelf_auto_bin", JustSP.get().getBoolean("key_fill_recom_bin") ? "1" : "0");
        map.put("hide_pickguide_list", JustSP.get().getBoolean("key_hide_pick_guide") ? "1" : "0");
        map.put("pickseed_end_print_tip", JustSP.get().getBoolean("key_pick_scan_printer") ? "1" : "0");
        map.put("pickdone_show_lastqty", JustSP.get().getBoolean("key_show_surplus") ? "1" : "0");
        map.put("1morecheckout_fill_qty", JustSP.get().getBoolean("key_check_fill_num") ? "1" : "0");
        map.put("incountandonshelf_weight_qty_trans", JustSP.get().getBoolean(SpConstant.KEY_WEIGHT_CHANGE_QTY) ? "1" : "0");
        map.put("crossbin_sale", JustSP.get().getBoolean(SpConstant.KEY_SHOW_ON_SHELVES_WAREHOUSE) ? "1" : "0");
        map.put("hide_same_bin", JustSP.get().getBoolean(SpConstant.KEY_BIN_LOCK_HIDE) ? "1" : "0");
        map.put("scan_wave_sound", JustSP.get().getBoolean("SCAN_PICK_SOUND_TIP") ? "1" : "0");
        map.put("checkout_typein_sn", JustSP.get().getBoolean("CHECKOUT_SN")? "1" : "0");
        map.put("add_double_tip",JustSP.get().getBoolean("ADD_PICK_TIP")?"1":"0");
        map.put("onshelf_samesku_otherbin",JustSP.get().getBoolean("onshelf_samesku_change_bin")?"1":"0");
        map.put("shou_sku_salenum",JustSP.get().getBoolean("SHOW_HOT_SALE")?"1":"0");
        map.put("search_modify_kurong",JustSP.get().getBoolean("search_modify_capacity")? "1" : "0");
        map.put("receive_sn_enable_tip",JustSP.get().getBoolean("p2d_receive_sn_cancel_tip")? "1" : "0");
        map.put("packonshelf_nocleanpackid",JustSP.get().getBoolean("assemble_platform_switch")? "1" : "0");
        map.put("onshelf_showremark",JustSP.get().getBoolean("SWITCH_ON_SHELVES_SHOW_NOTE")? "1" : "0");
        map.put("onshef_get_skuotherinfo",JustSP.get().getBoolean("show_product_other_1")? "1" : "0");
        map.put("in_incount_show_lacknum",JustSP.get().getBoolean("on_shelves_show_stock")? "1" : "0");
        map.put("onshelf_showallpickareaBin",JustSP.get().getBoolean("on_shelves_show_zero_bin")? "1" : "0");
        map.put("onshelfpack_showinnercount",JustSP.get().getBoolean("on_shelves_show_box_num")? "1" : "0");
        map.put("checnbinbinded",JustSP.get().getBoolean("bin_sku_bind_switch")? "1" : "0");
        map.put("change_old_onshelftask",JustSP.get().getBoolean("switch_old_task_to_bin")? "1" : "0");
        map.put("aftersale_scan_jd_switch",JustSP.get().getBoolean(SpConstant.AFTERSALE_SCAN_JD_SWITCH)? "1" : "0");
        // Sends the whole map as the parameters of one event; nothing is kept or returned.
        UMengEvent.postCustomEvent("switch_status", map);
    }

}
