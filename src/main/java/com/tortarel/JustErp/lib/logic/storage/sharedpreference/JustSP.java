/*
 * Named app settings as typed accessors over the AbstractSP stores, usually reached through one
 * lazily created shared instance. Login state, user and company identity, device and print flags
 * and camera data sit under fixed string keys, mostly as text. Boolean checks compare that text
 * with "true" or "false", each with its own default. Scoped stores from get(spId) keep temporary
 * data apart, loginOut clears the session keys, and stored JSON is parsed with fastjson into
 * config models.
 */
package com.tortarel.JustErp.lib.logic.storage.sharedpreference;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.sp.IJstPreference;
import com.tortarel.JustErp.common.sp.SPUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.FastShipConfig;
import com.tortarel.JustErp.lib.logic.model.LoadAsIdResBean;

import java.util.ArrayList;
import java.util.List;

import net.jaltador.small.Small;

public class JustSP extends AbstractSP {
    private static JustSP instance;

    /**
     * The second null test inside the lock stops two threads that both saw null from each creating
     * an instance.
     */
    public static JustSP get() {
        if(instance == null) {
            synchronized(JustSP.class) {
                if(instance == null) {
                    instance = new JustSP();
                }
            }
        }
        return instance;
    }

    public static IJstPreference get(String spId){
        // Returns a separate SPUtil scope keyed by spId; its reads skip the fallback lookup of
        // AbstractSP.
        return SPUtil.get(Small.getContext()).withId(spId);
    }

    private JustSP() {
        super( Small.getContext());
    }

    /**
     * Older name of get().
     */
    public static JustSP getInstance() {
        return get();
    }

    /**
     * Reads and writes the same stores as get(); the context is only used like in get().
     */
    public JustSP(android.content.Context context) {
        super(context);
    }

    public boolean isLogin() {
        // Any non-empty value counts as logged in; updateLoginFlag writes "login" and loginOut
        // removes it.
        String login = getString("login");
        if (StringUtil.isEmpty(login)) {
            return false;
        } else {
            return true;
        }
    }

    //是否完成了启动页的引导
    public boolean hasGuided() {
        // The comparison ignores case, and a missing key reads as "", which gives false.
        String flag = getString("isLoadedStartAnimation");
        if (StringUtil.equalsIgnoreCase(flag, "true")) {
            return true;
        } else {
            return false;
        }
    }

    public void setHasGiuded() {
        putString("isLoadedStartAnimation", "true");
    }

    /**
     * 暂存data数据
     */
    public void saveTempData(String data) {
        get("jst_temp_data").remove("jst_temp_data");
        get("jst_temp_data").putString("jst_temp_data", data);

    }

    /**
     * 取出暂存的data数据
     */
    public String getTempData() {
        // Temp data lives in its own "jst_temp_data" scope under a key of the same name, so
        // clearing it leaves the main settings alone.
        return get("jst_temp_data").getString("jst_temp_data", "");
    }

    /**
     * 清除临时数据
     */
    public void cleanTempData() {
        get("jst_temp_data").remove("jst_temp_data");
    }

    public static boolean isEmpty(String text) {
        // The literal text "null" counts as empty, as do null, "" and whitespace-only text; for
        // example "  " gives true.
        if (text == null || text.length() == 0 || text.equals("null")) {
            return true;
        }
        String trim = text.trim();
        for (int i = 0; i < trim.length(); i++) {
            if (!Character.isWhitespace(trim.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public void updateLoginFlag() {
        putString("login", "login");
    }


    public void updateIsTest(boolean isTest) {
        putBoolean("isTest", isTest);
    }

    public boolean getIsTest() {
        return getBoolean("isTest", false);
    }

    /**
     * 退出登录
     */
    public void loginOut() {
        //-----------------------------开始清除数据--------------------
        removeJustSetting("ReturnValue");
        removeJustSetting("login");
        removeJustSetting("key_local_assemble_pack");
        removeJustSetting("key_local_assemble_pack_remove_packid");
        removeJustSetting("cookie_app_sin");
        // This must run before "uid" is removed below, because getUserID reads it to build the
        // per-user key; for uid "42" it removes "cookie_app_sin42".
        removeJustSetting("cookie_app_sin" + JustSP.get().getUserID());
        removeJustSetting("uid");
        removeJustSetting("uconame");
        removeJustSetting("uname");
        removeJustSetting("ucoid");
        removeJustSetting("COMPETENCE_IS_FLAG");
        // The print flag is overwritten with "" rather than removed, and isPrintSetting reads ""
        // as false.
        setPrintingSetting("");
        removeJustSetting("erp321_cookie");
        removeJustSetting("tortarel_cookie");
        removeJustSetting("other_cookie");
        removeJustSetting("host_gi");
        removeJustSetting("host_env");
        // In test mode URL_ROOT is kept, so the next login still reads the saved server root.
        if (getIsTest() == false) {
            removeJustSetting("URL_ROOT");
        }
        removeJustSetting("Proxy_coId");
        removeJustSetting("Proxy_origin");
    }

    public boolean isProxyLogin() {
        if (StringUtil.isNotEmpty(JustSP.get().getString("Proxy_origin")) && StringUtil.isNotEmpty(JustSP.get().getString("Proxy_coId"))) {
            return true;
        }
        return false;
    }

    /**
     * 用户信息,ulid,uid,uconame,uname
     */
    public void updateUserInfo(String ulid, String uid, String uconame, String uname) {
        putString("ulid", ulid);
        putString("uid", uid);
        putString("uconame", uconame);
        putString("uname", uname);
    }

    /**
     * 用户信息：相机ID
     */
    public String geCameraId() {
        return getString("camera_id", "");
    }

    /**
     * 用户信息：相机IP
     */
    public String getCameraAddress() {
        return getString("camera_address", "");
    }

    /**
     * 用户信息：相机端口
     */
    public String getCameraPort() {
        return getString("camera_port", "");
    }

    /**
     * 用户信息：相机用户名
     */
    public String getCameraUserName() {
        return getString("camera_username", "");
    }

    /**
     * 用户信息：相机密码
     */
    public String getPassword() {
        return getString("camera_password", "");
    }

    public String getUrlRoot() {
        return getString("URL_ROOT");
    }

    public void saveUrlRoot(String url) {
        putString("URL_ROOT", url);
    }

    /**
     * ucoid
     */
    public void addUcoid(String value) {
        putString("ucoid", value);
    }

    public String getUcoid() {
        return getString("ucoid", "");
    }

    /**
     * uconame
     */
    public void addUserCoName(String value) {
        putString("uconame", value);
    }

    public String getUserCoName() {
        return getString("uconame", "");
    }

    /**
     * ulid
     */
    public void addUserLid(String value) {
        putString("ulid", value);
    }

    public String getUserLid() {
        return getString("ulid", "");
    }

    /**
     * uid
     */
    public void addUserID(String value) {
        putString("uid", value);
    }

    public String getUserID() {
        return getString("uid", "");
    }

    public String getUserRole() {
        return JSONObject.parseObject(get().getString("ReturnValue")).getString("u_r");
    }

    /**
     * uname
     */
    public void addUserName(String value) {
        putString("uname", value);
    }

    public String getUserName() {
        return getString("uname");
    }

    /**
     * coid
     */
    public String getCoid() {
        // Unlike getUcoid, a missing company id gives "default" rather than an empty string.
        return getString("ucoid", "default");
    }

    /**
     * 抹除用户信息
     */
    public void cleanUserInfo() {
        // Empty strings are written rather than the keys removed, so SPUtil then holds these keys
        // and reads no longer fall back to older values in the preferences file.
        updateUserInfo("", "", "", "");
    }

    public boolean isPdaDevice() {
        // Only the exact text "false" turns this off; a missing key reads as "" and counts as a
        // PDA device.
        if (getString("isPdaDevice").equals("false")) {
            return false;
        } else {
            return true;
        }

    }

    public String getPrintType() {
        String isPdaLabel = get().getString("printType");
        if (StringUtil.isEmpty(isPdaLabel)) {
            isPdaLabel = "0";
        }
        return isPdaLabel;
    }

    public void setSelectDevice(String value) {
        putString("isPdaDevice", value);
    }

    public boolean isInputType() {
        // Same rule as isPdaDevice: anything but "false", a missing key included, means true.
        if (getString("SYSTEM_isInputType").equals("false")) {
            return false;
        } else {
            return true;
        }

    }

    public void setInputType(String value) {
        putString("SYSTEM_isInputType", value);
    }

    /**
     * 是否开启打印联开关
     */
    public boolean isPrintSetting() {
        String isPrintSetting = getString("SYSTEM_isPrintSetting");
        // Only the exact text "true" enables printing, the opposite default from isInputType.
        if (isPrintSetting.equals("true")) {
            return true;
        } else {
            return false;
        }

    }

    public void setPrintingSetting(String value) {
        putString("SYSTEM_isPrintSetting", value);
    }

    public  void setDeviceSoundType(boolean value) {
        putBoolean("key_voice_mode_flag", value);
    }


    public  boolean getDeviceSoundType() {
        return getBoolean("key_voice_mode_flag",true);
    }

    //数量上限，未设置时默认最大999999
    public int getSkuQtyLimit() {
        // An empty value gives 999999; otherwise the text must be a number, for example "500"
        // gives 500, since Integer.valueOf throws on anything else.
        int skuQty = TextUtils.isEmpty(get().getString("AUTO_MAX_NUMBER")) ? 999999:Integer.valueOf(get().getString("AUTO_MAX_NUMBER"));
        return skuQty;
    }

    /**
     * 判断wms盘点库位锁是否显示
     * */
    public boolean isBinLockShow() {
        WmsConfig wmsConfig = WmsConfig.getInstance();
        // The config flag hides the lock, so the result is its inverse: IsPdaHideSameBins true
        // gives false.
        boolean isShow = wmsConfig.getConfig().IsPdaHideSameBins;
        if (isShow== true) {
            return false;
        } else {
            return true;
        }

    }

    //仓库是否启用快递配置信息
    public FastShipConfig getFastShippingConfig() {
        String jsonStr = getString("Fast_Shipping_config");
        try {
            // A null result and any thrown error both give a new FastShipConfig, so this never
            // returns null.
            FastShipConfig fastShipConfig = JSONObject.parseObject(jsonStr, FastShipConfig.class);
            if (fastShipConfig == null) {
                fastShipConfig = new FastShipConfig();
            }

            return fastShipConfig;
        } catch (Throwable e) {
            e.printStackTrace();
            return new FastShipConfig();

        }
    }

    /**
     * 获取摄像头配置信息
     */
    public List<LoadAsIdResBean> getCameraConfig() {
        // The key includes the user name, so each user keeps a separate camera list; a null or
        // unparsable value yields an empty list.
        String jsonStr = getString("camera_config" + JustSP.get().getUserName());
        try {
            List<LoadAsIdResBean> result = JSONArray.parseArray(jsonStr, LoadAsIdResBean.class);
            return result == null ? new ArrayList<LoadAsIdResBean>() : result;
        } catch (Throwable e) {
            e.printStackTrace();
            return new ArrayList<LoadAsIdResBean>();
        }
    }
}
