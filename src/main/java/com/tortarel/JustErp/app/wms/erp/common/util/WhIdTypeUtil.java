/*
 * Converts between warehouse-number strings and warehouse type names, and builds and checks a
 * special code tied to the current company id. The two converters are inverse for ids 0 to 4 and 6
 * to 15. They fall back to "default" and "1", which also map to each other. getSpecialCode and
 * isSpecialCode pick the company id from CompanyUtil the same way, so a code validates only under
 * the same company context it was made in.
 */
package com.tortarel.JustErp.app.wms.erp.common.util;

import com.tortarel.JustErp.lib.logic.util.CompanyUtil;

public class WhIdTypeUtil {
    //仓库编号转成字符串
    public static String whIdToType(String whId) {
        // Unlisted ids such as "5" yield "default", the same result as "1". A null whId throws
        // NullPointerException, because a switch on a String dereferences it.
        String type = "default";
        switch (whId) {
            case "0":
                type = "pick"; //拣货仓
                break;
            case "1":
                type = "default"; //默认仓
                break;
            case "2":
                type = "return"; //销售仓
                break;
            case "3":
                type = "in"; //进货仓
                break;
            case "4":
                type = "defective"; //次品仓
                break;
            case "6":
                type = "customize_1"; //自定义仓
                break;
            case "7":
                type = "customize_2"; //自定义仓
                break;
            case "8":
                type = "customize_3"; //自定义仓
                break;
            case "9":
                type = "customize_4"; //自定义仓
                break;
            case "10":
                type = "customize_5"; //自定义仓
                break;
            case "11":
                type = "customize_6"; //自定义仓
                break;
            case "12":
                type = "customize_7"; //自定义仓
                break;
            case "13":
                type = "customize_8"; //自定义仓
                break;
            case "14":
                type = "customize_9"; //自定义仓
                break;
            case "15":
                type = "customize_10"; //自定义仓
                break;
            default:
                break;
        }
        return type;
    }

    //仓库字符串转成编号
    public static String typeToWhId(String whType) {
        // Unknown names yield "1", so typeToWhId(whIdToType("5")) returns "1", not "5".
        String id = "1";
        switch (whType) {
            case "pick":
                id = "0"; //拣货仓
                break;
            case "default":
                id = "1"; //默认仓
                break;
            case "return":
                id = "2"; //销售仓
                break;
            case "in":
                id = "3"; //进货仓
                break;
            case "defective":
                id = "4"; //次品仓
                break;
            case "customize_1":
                id = "6"; //自定义仓
                break;
            case "customize_2":
                id = "7"; //自定义仓
                break;
            case "customize_3":
                id = "8"; //自定义仓
                break;
            case "customize_4":
                id = "9"; //自定义仓
                break;
            case "customize_5":
                id = "10"; //自定义仓
                break;
            case "customize_6":
                id = "11"; //自定义仓
                break;
            case "customize_7":
                id = "12"; //自定义仓
                break;
            case "customize_8":
                id = "13"; //自定义仓
                break;
            case "customize_9":
                id = "14"; //自定义仓
                break;
            case "customize_10":
                id = "15"; //自定义仓
                break;
            default:
                break;
        }
        return id;
    }

    public static String getSpecialCode(int whId) {
        //生成特别编码    格式： 9 + CoId + 仓库(6位补零) + 000
        String strCoId = String.valueOf(CompanyUtil.isPenetrate() ? CompanyUtil.getCurrentCoId() : CompanyUtil.getUcoid());
        // The warehouse id is zero-padded to six digits. For example, whId 12 becomes 000012,
        // giving "9" + coId + "000012" + "000".
        String strWhId = String.format("%06d", whId);
        return "9" + strCoId + strWhId + "000";
    }

    public static boolean isSpecialCode(String code) {
        if (code == null)
            return false;
        //校验特别编码    格式： 9 + CoId + 仓库(6位补零) + 00 + 0或3
        String strCoId = String.valueOf(CompanyUtil.isPenetrate() ? CompanyUtil.getCurrentCoId() : CompanyUtil.getUcoid());
        // The pattern requires the warehouse part to begin with four zeros, so only ids 0 to 99
        // fit, and it accepts either 000 or 003 as the tail. For example, with coId 5, both
        // "95000012000" and "95000012003" match.
        return code.matches("^9" + strCoId + "[0]{4}[0-9]{2}[0]{2}(0|3)$");
    }

}
