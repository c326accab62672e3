/*
 * Derives company ids from the AppConfig entry owner_co_id, which holds either a single id or a
 * comma-separated pair, and from the ucoid stored in JustSP. When owner_co_flag is "1" and the
 * value contains a comma, the first part is read as the current or authorizing id and the second
 * part as the owner id; otherwise the whole value is used. isOwnerCompany, isPenetrate and
 * isBindFc compare these lookups against each other, and getCompanyType reads flags from
 * WmsConfig.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

public class CompanyUtil {
    private static final String TAG = "CompanyUtil";

    /***
     * 当前coid
     *
     * @return
     */
    @Deprecated
    public static String getCurrentCoId() {
        // Returns the first id of the pair, the same value getAuthorizeCoId gives when the flag is
        // set; owner_co_id "5,9" with flag "1" returns "5".
        String owener_co_id = AppConfig.getMapVal("owner_co_id");
        boolean owener_co_flag = AppConfig.getMapVal("owner_co_flag").equalsIgnoreCase("1");

        if (owener_co_flag && owener_co_id.contains(",")) {
            return owener_co_id.split(",")[0];
        } else {
            return owener_co_id;
        }
    }

    /***
     * 目标coid
     *
     * @return
     */
    public static String getOwnerCoId() {
        // Same parsing, but takes the second id: "5,9" with flag "1" returns "9", and with flag
        // "0" the raw "5,9" is returned unchanged.
        String owener_co_id = AppConfig.getMapVal("owner_co_id");
        boolean owener_co_flag = AppConfig.getMapVal("owner_co_flag").equalsIgnoreCase("1");

        if (owener_co_flag && owener_co_id.contains(",")) {
            return owener_co_id.split(",")[1];
        } else {
            return owener_co_id;
        }

    }

    /***
     * 授权coid
     *
     * @return
     */
    public static String getAuthorizeCoId() {
        // Returns null rather than an empty string when owner_co_flag is not "1"; isBindFc tests
        // this result with StringUtil.isNotEmpty.
        String owener_co_flag = AppConfig.getMapVal("owner_co_flag");
        boolean flag = owener_co_flag.equalsIgnoreCase("1");

        if (flag) {
            String owener_co_id = AppConfig.getMapVal("owner_co_id");
            if (owener_co_id.contains(",")) {
                return owener_co_id.split(",")[0];
            } else {
                return owener_co_id;
            }
        } else {
            return null;
        }
    }

    /**
     * 功能描述：获取ucoid值
     *
     * @return
     */
    public static String getUcoid() {
        return JustSP.get().getUcoid();
    }

    /**
     * owner_co_id = u_cid,u_cid 穿透的账号才出现（代打款）
     *
     * @return
     */
    public static boolean isPenetrate() {
        // True only when owner_co_id is a comma pair whose two parts differ, and the flag is not
        // checked: "5,9" gives true, while "5,5" and "5" give false. An exception, for example
        // from "5," having no second part, is printed and the result stays false.
        boolean isPenetrate = false;
        try {
            String owener_co_id = AppConfig.getMapVal("owner_co_id");
            if (!StringUtil.isEmpty(owener_co_id)) {
                if (owener_co_id.contains(",")) {
                    String[] array = AppConfig.getMapVal("owner_co_id").split(",");
                    isPenetrate = !StringUtil.equals(array[0], array[1]);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isPenetrate;
    }

    /**
     * 获取OwnerCoId 绝对值
     *
     * @return
     */
    public static String getAbsOwnerCoId() {
        // Removes one leading minus sign, so "-123" becomes "123"; an empty value is returned as
        // is.
        String ownerCoId = getOwnerCoId();
        if (StringUtil.isNotEmpty(ownerCoId)) {
            if (ownerCoId.startsWith("-")) {
                ownerCoId = ownerCoId.substring(1);
            }
        }
        return ownerCoId;
    }

    public static boolean isOwnerCompany() {
        // && binds tighter than ||, so the result is true when the raw owner_co_id equals ucoid,
        // or when ucoid equals both the parsed owner id and the authorize id; ucoid "5" with "5,5"
        // and flag "1" passes the second test.
        return StringUtil.equals(AppConfig.getMapVal("owner_co_id"), JustSP.get().getUcoid())
                || StringUtil.equals(getUcoid(), getOwnerCoId()) && StringUtil.equals(getUcoid(), getAuthorizeCoId());
    }

    public static String getCompanyType() {
        String result = "professional";
        // IsAppPro is checked first, so a config with both flags set reports "senior".
        if (WmsConfig.getInstance().getConfig().IsAppPro) {
            result = "senior";
        } else if (WmsConfig.getInstance().getConfig().PackActivated) {
            result = "enterprise";
        } else {
            result = "professional";
        }
        return result;
    }

    /**
     * 功能描述：是否fc/渠道
     *
     * @return
     */
    public static boolean isFc() {
        String co_name = AppConfig.getMapVal("co_name");
        String c_co_name = AppConfig.getMapVal("c_co_name");
        // Starts as true and changes only when c_co_name equals the stored uconame; in that case
        // it becomes co_name != c_co_name, so "A", "A", "A" gives false.
        boolean isFc = true;

        String uconame = JustSP.get().getString("uconame", "");
        if (c_co_name.equals(uconame)) {
            isFc = !co_name.equals(c_co_name);
        }
        return isFc;
    }

    /**
     * 功能描述：是否绑定fc/渠道
     *
     * @return
     */
    public static boolean isBindFc() {
        boolean isFc = false;
        DebugLog.i(TAG, "isOwnerCompany: " + isOwnerCompany());
        DebugLog.d(TAG, "ucoid: " + getUcoid());
        DebugLog.d(TAG, "owner_co_id: " + getOwnerCoId());
        DebugLog.d(TAG, "authorize_co_id: " + getAuthorizeCoId());
        // True when the parsed owner id equals ucoid and a non-empty authorize id differs from it.
        // For example, "5,9" with flag "1" and ucoid "9" gives owner 9 and authorize 5, so the
        // result is true. The surrounding DebugLog calls only log; isFc and isPenetrate do not
        // affect the result.
        isFc = StringUtil.equals(getOwnerCoId(), getUcoid()) && StringUtil.isNotEmpty(getAuthorizeCoId())
                && !StringUtil.equals(getOwnerCoId(), getAuthorizeCoId());
        DebugLog.d(TAG, "isFc: " + isFc());
        DebugLog.d(TAG, "isBindFc: " + isFc);
        DebugLog.d(TAG, "isPenetrate: " + isPenetrate());
        return isFc;
    }
}
