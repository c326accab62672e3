/*
 * Fetches two groups of action permissions and a set of menu permissions from the web API, caches
 * them in shared preferences, and answers permission checks from those caches. getActionRole fills
 * the in-memory list mRoleDate and saves it as a JSON string. The isHas*Action checks reload that
 * string into the list only when the list is empty, so a check made before any fetch in this
 * process still sees the last saved result. getMenuActionSetting writes one boolean per menu key
 * into a separate preference store, which isHasMenuAction reads directly.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.ActionRoleData;
import com.tortarel.JustErp.lib.logic.model.MenuRoleMap;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.CommonUtil;
import com.tortarel.common_http.listener.DataListListener;
import com.tortarel.common_http.listener.DataListener;
import com.tortarel.common_http.model.base.BaseListResponse;
import com.tortarel.common_http.model.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class RoleUtil {


    private static final String NAME_JUST_ACTION_ROLE = "Just_Acton_Role";
    private static final String KEY_ACTION_ROLE = "action_role";
    public static final String NAME_JUST_ROLE_MENU = "Just_Role_Menu";
    /**
     * 商品信息 action-role
     */
    private static final String SKU_ACTION_ROLE = "item.and.stock";
    private static final String PURCHASE_ACTION_ROLE = "s3.purchase.actionrole";
    /**
     * Shared by the network callback and the permission checks; it stays empty until a fetch
     * succeeds with data or initRoleDate loads the saved copy.
     */
    final private static List<ActionRoleData> mRoleDate = new ArrayList<>();

    public static void getActionRole(final Context context) {

        JSONObject request = new JSONObject();
        JSONArray keys = new JSONArray();
        keys.add(SKU_ACTION_ROLE);
        keys.add(PURCHASE_ACTION_ROLE);
        request.put("keys", keys);
        // The body sent is {"keys":[SKU_ACTION_ROLE, PURCHASE_ACTION_ROLE]}, one entry per
        // permission group to look up.
        JustRequestUtil.postWebapiList(context, "/webapi/AuthApi/ActionSetting/BatchEnable", request, new DataListListener<ActionRoleData>() {
            @Override
            public void onSuccess(int requestCode, BaseListResponse<ActionRoleData> response) {
                if (response.isSuccess()) {
                    if (response.hasData()) {
                        // Reached only for a successful response with data, so a failure or an
                        // empty reply keeps the previous list and saved copy. Clearing the store
                        // before the put drops anything else saved under this name.
                        mRoleDate.clear();
                        mRoleDate.addAll(response.data);
                        JustSP.get(NAME_JUST_ACTION_ROLE).clear();
                        JustSP.get(NAME_JUST_ACTION_ROLE)
                                .putString(KEY_ACTION_ROLE, JSON.toJSONString(mRoleDate));
                    }
                }

            }

            @Override
            public void onFailure(int requestCode, BaseListResponse<ActionRoleData> response) {

            }
        });

    }


    /**
     * Loads from preferences only while the list is empty, so after the first success it costs
     * nothing. If nothing was saved or parsing fails, the error is printed and the list stays
     * empty, which makes every check return false.
     */
    private static void initRoleDate() {
        try {
            if (CommonUtil.isEmptyList(mRoleDate)) {
                mRoleDate.addAll(JSON
                        .parseArray(
                                JustSP.get(NAME_JUST_ACTION_ROLE)
                                        .getString(KEY_ACTION_ROLE), ActionRoleData.class));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first group whose key equals SKU_ACTION_ROLE, ignoring case, and returns enable of
     * the first setting whose name matches. The break means a second group with the same key is
     * never read. An action the group lacks gives false, as does a missing group.
     */
    public static boolean isHasSkuAction(String action) {
        initRoleDate();
        for (ActionRoleData data : mRoleDate) {
            if (!StringUtil.equalsIgnoreCase(data.key, SKU_ACTION_ROLE))
                continue;
            for (ActionRoleData.Action action2 : data.setting) {
                if (StringUtil.equalsIgnoreCase(action, action2.name)) {
                    return action2.enable;
                }
            }
            break;
        }
        return false;

    }


    /**
     * Same lookup as isHasSkuAction, but in the PURCHASE_ACTION_ROLE group.
     */
    public static boolean isHasPurchaseAction(String action) {
        initRoleDate();
        for (ActionRoleData data : mRoleDate) {
            if (!StringUtil.equalsIgnoreCase(data.key, PURCHASE_ACTION_ROLE))
                continue;
            for (ActionRoleData.Action action2 : data.setting) {
                if (StringUtil.equalsIgnoreCase(action, action2.name)) {
                    return action2.enable;
                }
            }
            break;
        }
        return false;

    }

    /**
     * Asks which of the two listed menu keys the user may open. The answer is a map from key to
     * Boolean.
     */
    public static void getMenuActionSetting(final Context context) {
        JSONObject request = new JSONObject();
        JSONArray keys = new JSONArray();
        keys.add("ptspzl");
        keys.add("zhzspjkc");
        request.put("menuKeys", keys);
        JustRequestUtil.postWebapi(context, "/webapi/MenuApi/Menu/CheckMenusHasRole", request, new DataListener<MenuRoleMap>() {
            @Override
            public void onSuccess(int requestCode, BaseResponse<MenuRoleMap> response) {
                // Keys missing from the reply keep their earlier stored value, because the store
                // is not cleared here. A null value is saved as false.
                if (response != null && response.isSuccess() && response.hasData()) {
                    for (String key : response.data.keySet())
                        JustSP.get(NAME_JUST_ROLE_MENU).putBoolean(key, response.data.get(key) != null && response.data.get(key));
                }
            }

            @Override
            public void onFailure(int requestCode, BaseResponse<MenuRoleMap> response) {

            }
        });
    }


    /***
     * 功能权限
     * @param action ：功能权限key
     * */
    public static boolean isHasMenuAction(String action) {
        // A key that was never fetched reads as false.
        return JustSP.get(NAME_JUST_ROLE_MENU).getBoolean(action, false);
    }
}
