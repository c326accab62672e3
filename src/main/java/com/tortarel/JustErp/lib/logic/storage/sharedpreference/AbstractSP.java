/*
 * Typed getters and setters over two stores: the SPUtil store obtained for Small.getContext() and
 * a private SharedPreferences file named JUST_SYSTEM_CONFIG. Every put goes only to SPUtil. Every
 * get first asks SPUtil whether it holds the key and falls back to the file only when it does not,
 * so the file acts as a read-only fallback. removeJustSetting clears both. Encrypted entries pass
 * key and value through RC4, and the JustSetting methods are aliases over the same calls.
 */
package com.tortarel.JustErp.lib.logic.storage.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tortarel.JustErp.common.sp.SPUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.utils.crypto.RC4;

import net.jaltador.small.Small;

public class AbstractSP {

    public static final String KEY_BILLING_DEFAULT = "key_billing_default";
    public static String KEY_ECHO_SNS="key_echo_sns";
    public static String KEY_END_SOUND_INDEX = "key_end_sound_index";
    public static String KEY_END_SYSTEM_SOUND_INDEX = "key_end_system_sound_index";
    public static String KEY_SEED_END_SOUND_INDEX = "key_seed_end_sound_index";
    public static String KEY_SEED_NUM_SOUND_INDEX = "key_seed_num_sound_index";
    public static final String KEY_STALL_PRINT="key_stall_print";
    public static final String KEY_STALL_NOPRINT_JIANMA="key_stall_print_jianma";
    public static final String KEY_STALL_MENU ="key_stall_menu";
    public static final String KEY_MERCHANT_MENU="key_merchant_menu";
    public static final String KEY_STALL_PRINT_COUNT="key_stall_print_count";

    public static final String KEY_PAYTYPE = "payType";      //默认支付方式
    public static final String KEY_LOCK_MOVE_BOX = "moveBoxLock";      //箱号锁
    public static final String KEY_LOACL_WMS_HOT_MENU_JSON = "key_loacl_wms_hot_menu_json";      //离线wms热门功能
    public static final String KEY_PURCHASE_SEARCH_MODEL = "purchaseSearchModle";      //采购入库模式

    public static final String KEY_PFKD_PRODUCTS_INDEX = "key_pfkd_products_index";      //平分快递的位置
    protected Context context;
    protected SharedPreferences sharedPreferences;
    private String JUST_SYSTEM_CONFIG = "JUST_SYSTEM_CONFIG";

    public AbstractSP(Context context) {
        // The application context is kept, while the fallback file is opened through the context
        // passed in; both name the same private file.
        this.context = context.getApplicationContext();
        sharedPreferences = context.getSharedPreferences(JUST_SYSTEM_CONFIG, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value){
        // The fallback file is never written, so once a key is put here it shadows any older value
        // the file holds for it.
        SPUtil.get(Small.getContext()).putString(key,value);
    }

    public String getString(String key) {
        return getString(key,"");
    }

    public String getString(String key,String defaultKey){
        // Presence is checked, not the value, so a key stored in SPUtil as an empty string still
        // wins over a non-empty value in the fallback file.
        if(SPUtil.get(Small.getContext()).contains(key))
            return SPUtil.get(Small.getContext()).getString(key,defaultKey);
        else
            return sharedPreferences.getString(key,defaultKey);
    }

    public void putEncryptString(String key, String value) {
        //加密
        String str1 = RC4.encrypt(key);
        // Because the key is encrypted too, the entry can only be found again by encrypting the
        // plain key, as getDecryptString does.
        String str2 = RC4.encrypt(value);
        putString(str1, str2);
    }

    public String getDecryptString(String key) {
        return getDecryptString(key, "");
    }

    public String getDecryptString(String key, String defaultValue) {
        String str1 = RC4.encrypt(key);
        String str2 = getString(str1, "");
        // A missing entry gives an empty string to decrypt; whenever the decrypted text is empty,
        // the caller's default is returned instead.
        String result = RC4.decrypt(str2);
        if (!TextUtils.isEmpty(result))
            defaultValue = result;
        return defaultValue;
    }

    public void putInt(String key, int value) {
        SPUtil.get(Small.getContext()).putInt(key, value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultKey) {
        if(SPUtil.get(Small.getContext()).contains(key))
            return SPUtil.get(Small.getContext()).getInt(key, defaultKey);
        else
            return sharedPreferences.getInt(key,defaultKey);
    }

    public long getLong(String key){
        // This getter takes no default: the fallback file answers 0 for a missing key.
        if(SPUtil.get(Small.getContext()).contains(key))
            return SPUtil.get(Small.getContext()).getLong(key);
        else
            return sharedPreferences.getLong(key,0);
    }

    public void putLong(String key, long value) {
        SPUtil.get(Small.getContext()).putLong(key, value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defalutValue) {
        if(SPUtil.get(Small.getContext()).contains(key))
            return SPUtil.get(Small.getContext()).getBoolean(key, defalutValue);
        else
            return sharedPreferences.getBoolean(key,defalutValue);
    }

    public void putBoolean(String key,boolean value) {
        SPUtil.get(Small.getContext()).putBoolean(key,value);
    }

    public boolean isTrueFromString(String key) {
        String value = getString(key);
        if (StringUtil.isEmpty(value))
            return false;
        // Boolean.valueOf ignores case, so "TRUE" gives true; any other text, such as "1" or
        // "yes", gives false.
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
            return Boolean.valueOf(value);
        else
            return false;
    }

    public void removeJustSetting(String spId) {
        // Both stores are cleared, because once the key is gone from SPUtil a read would otherwise
        // fall back to an old value in this file.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(spId);
        editor.apply();
        SPUtil.get(Small.getContext()).remove(spId);
    }

    /**
     * Older names of getString/putString and getBoolean/putBoolean. addJustSetting keeps a string,
     * so "true"/"false" flags written with it are read back with getJustSetting, not with the
     * boolean getter.
     */
    public String getJustSetting(String key) {
        return getString(key);
    }

    public String getJustSetting(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public void addJustSetting(String key, String value) {
        putString(key, value);
    }

    public void addJustSettingAsync(String key, String value) {
        putString(key, value);
    }

    public boolean getJustSettingBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public void addJustSettingBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * 判断是否存在该key
     */
    public boolean containsKey(String key){
        // Only SPUtil is checked, so a key held only in the fallback file reports false here even
        // though getString still returns its value.
        return SPUtil.get(Small.getContext()).contains(key);
    }

}
