/*
 * Parses scanned codes for warehouse screens. It checks whether text looks like a bin, normalizes
 * pack ids and code prefixes, strips serial-number tails, and cuts an item code out of a barcode
 * using rules from WmsConfig. formatSkuIdWithPerfix(String) is the core: it applies an optional
 * ShanGuan conversion, then a cut marker, then the first matching SkuSubstringSetting rule. It
 * returns the code under "sku" and any leading text under "perFix". The EditText overloads run the
 * String versions and write the result back into the field.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.widget.EditText;

import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.BaseActivity;
import com.tortarel.JustErp.lib.logic.config.WmsConfig;
import com.tortarel.JustErp.lib.logic.model.base.WMSSettingModel;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utility {
    public static List<WMSSettingModel.SkuSplitSettingBean> SKUSPLITSETTING;
    //这个用来测试条码格式的test.coid
    public static String[] testCo = {"10034838", "10158578", "12801163","10034838","11131420"};

    /**
     * A bin must contain at least one hyphen with text on both sides of it. For example, "A-01"
     * gives true, while "A01" and "A-" give false, because split drops trailing empty parts.
     */
    public static boolean isBin(String bin) {
        if (bin == null || bin.isEmpty()) {
            return false;
        }
        String[] code = bin.split("-");
        return code.length > 1;
    }

    /**
     * Returns the trimmed id with one leading dot removed, but only if it is all letters and
     * digits and no longer than lenth; otherwise it returns "". For example, ".AB12" with 5 gives
     * "AB12", and "AB-12" gives "".
     */
    public static String formatPackId(String packId, int lenth) {
        String result = "";
        try {
            if (StringUtil.isEmpty(packId)) {
                return "";
            }
            result = packId.trim();
            if (result.startsWith(".")) {
                result = result.substring(1);
            }
            if (!result.matches("^[a-zA-Z0-9]+$")) {
                return "";
            }
            if (result.length() <= lenth) {
                return result;
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same trim and single leading-dot removal as formatPackId, without the character or length
     * checks.
     */
    public static String formatCodePrefix(String packId) {
        String result = "";
        try {
            if (StringUtil.isEmpty(packId)) {
                return "";
            }
            result = packId.trim();
            if (result.startsWith(".")) {
                result = result.substring(1);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String formatSkuSn(String sku_sn) {
        // Null or empty input comes back unchanged. With IgnoreTrimStartSkuSn off, leading zeros
        // are stripped after trimming, so " 00123 " becomes "123".
        if (!StringUtil.isEmpty(sku_sn) && WmsConfig.getInstance().getConfig().IgnoreTrimStartSkuSn) {
            //去除前后的空白字符
            sku_sn = sku_sn.trim().replaceFirst("^*", "");
        } else if (!StringUtil.isEmpty(sku_sn) && !WmsConfig.getInstance().getConfig().IgnoreTrimStartSkuSn) {
            //去除前边为0的序列号
            sku_sn = sku_sn.trim().replaceFirst("^0*", "");
        }
        return sku_sn;
    }

    //截取序列号
    public static String getSkuSn(String sku_sn) {
        if (StringUtil.isEmpty(sku_sn)) {
            return "";
        }
        sku_sn=formatSkuSn(sku_sn)   ;
        if (WmsConfig.getInstance().getConfig().SkuSnActivated &&
                !WmsConfig.getInstance().getConfig().ProducedBatchSkuPack) {
            String formatted = formatSkuSn(sku_sn);
            // The serial tail defaults to 6 characters when NumSkuSNLength is null. It is cut only
            // when the code is strictly longer than that: "ABC123456" gives "ABC", while "123456"
            // is kept whole.
            int snLen = WmsConfig.getInstance().getConfig().NumSkuSNLength == null ? 6 : WmsConfig.getInstance().getConfig().NumSkuSNLength;
            int index = formatted.length() - snLen;
            if (index > 0) {
                sku_sn = formatted.substring(0, index);
            }
        }

        return sku_sn;
    }

    @Deprecated
    public static String formatSkuId(String sku_sn) {
        if (sku_sn == null) {
            return "";
        }
        // Keeps only the "sku" part of the result and drops any prefix.
        Map<String, String> skusubPair = formatSkuIdWithPerfix(sku_sn);
        if (skusubPair != null) {
            return skusubPair.get("sku");
        }
        return sku_sn;
    }

    /**
     * Trims the field, formats it and writes it back. If formatting throws, the trimmed text is
     * returned and the field is left as it was.
     */
    public static String formatSkuId(EditText etSkusn) {
        String result = etSkusn.getText().toString().trim();
        try {
            result = formatSkuId(result);
            etSkusn.setText(result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param etSkusn
     * @return 格式化商品编码
     * 1.根据条码规则格式化商品编码
     * 2.根据商品序列号规则格式化商品编码
     */
    @Deprecated
    public static String formatSkuEx(EditText etSkusn, BaseActivity activity) {
        String result = formatSkuId(etSkusn.getText().toString().trim());
        // The tail is removed only if the last _NumSkuSNLength characters are all digits and
        // something remains before them. For example, "AB12345678" with 6 gives "AB12".
        if (activity._SkuSnActivated) {
            //如果开启了序列号 去除序列号
            result = formatSkuSn(result);
            int skusnlength = activity._NumSkuSNLength;
            int index = result.length() - skusnlength;
            //控制前缀 返回字符串结果
            if (index > 0 && result.substring(index).matches("^[0-9]+$")) {
                result = result.substring(0, index);
            }
        }

        etSkusn.setText(result);
        return result;
    }

    /**
     * On any error the map holds only "sku" with the trimmed text and has no "perFix" key.
     */
    public static Map<String, String> formatSkuIdWithPerfix(EditText etSkusn) {
        Map<String, String> resultMap;
        try {
           resultMap = formatSkuIdWithPerfix(etSkusn.getText().toString());
            etSkusn.setText(resultMap.get("sku"));
        } catch (Throwable e) {
            e.printStackTrace();
            resultMap = new HashMap<>();
            resultMap.put("sku", etSkusn.getText().toString().trim());
        }
        return resultMap;
    }

    /**
     * Checks whether the current coid appears in testCo.
     */
    private static boolean isTestCo() {
        for (String coid : testCo) {
            if (coid.equals( JustSP.get().getCoid())) {
                return true;
            }
        }
        return false;
    }

    public static Map<String, String> formatSkuIdWithPerfix(String etSkusn) {
        String perFix = "";
        String result = "";
        Map<String, String> resultMap = new HashMap<>();
        try {
            result = etSkusn;
            // The ShanGuan conversion is used only when serial numbers are active and
            // IsSNConvertSGBarCode is on.
            boolean IsSkuSgCode = WmsConfig.getInstance().getConfig().SkuSnActivated && WmsConfig.getInstance().getConfig().IsSNConvertSGBarCode;
            if (IsSkuSgCode && StringUtil.isShanGuanSN(result)) {
                result = StringUtil.dealShanGuanSN(result, WmsConfig.getInstance().getConfig().NumSkuSNLength);
            }
            String WMSCheckCutSkuId = WmsConfig.getInstance().getConfig().WMSCheckCutSkuIdByInputCode;
            // The marker is searched for in the original input, not in the converted result. A
            // marker at position 0 is ignored. For example, with "#", "ABC#123" gives "ABC".
            if (!StringUtil.isEmpty(WMSCheckCutSkuId) && etSkusn != null) {
                int index = etSkusn.indexOf(WMSCheckCutSkuId);
                if (index > 0)
                    result = etSkusn.substring(0, index);
            }

            // Rules are tried in order; a null enabled counts as enabled. The first rule that
            // applies cuts the code and ends the loop.
            if (WmsConfig.getInstance().getConfig().SkuSubstringSetting != null && WmsConfig.getInstance().getConfig().SkuSubstringSetting.size() > 0) {
                label:
                for (WMSSettingModel.SkuSubstringSettingBean sk : WmsConfig.getInstance().getConfig().SkuSubstringSetting) {
                    if (sk.enabled != null && !sk.enabled) {
                        continue;
                    }

                    //截止到指定字符
                    if (!StringUtil.isEmpty(sk.sku_first) && sk.sku_first.startsWith("截止到")) {
                        // A "截止到X" rule cuts before the first X found after position 0. If X is
                        // not found, the next rule is tried.
                        String nextfirst = sk.sku_first.replace("截止到", "");
                        if(StringUtil.isEmpty(nextfirst)){continue;}
                        int nextindex=result.indexOf(nextfirst);
                        if(nextindex>0){
                            result = result.substring(0, nextindex);
                            break label;
                        }
                        continue;
                    }
                    // A rule applies only if sku_len, when positive, equals the trimmed length and
                    // sku_first, when non-blank, is a case-insensitive prefix.
                    if ((sk.sku_len != null && sk.sku_len > 0 && result.trim().length() != sk.sku_len)
                            || (sk.sku_first != null && sk.sku_first.trim().length() > 0 && !result.trim().toUpperCase().startsWith(sk.sku_first.trim().toUpperCase()))) {
                        continue;
                    }
                    //前缀
                    if (sk.start_position >= 1) {
                        // start_position counts from 1, so the prefix is the text before it. For
                        // example, start 3 on "XY12345" gives "XY".
                        perFix = result.substring(0, sk.start_position - 1);
                    }
                    //从尾开始截取
                    if (sk.sub_len != null && sk.sub_len > 0 && sk.start_position < 0 && WmsConfig.getInstance().getConfig().WmsSkuCut) {
                        // A negative start counts from the end, and only when WmsSkuCut is on. For
                        // example, "ABCDEFG" with start -4 and sub_len 2 gives substring(3,5),
                        // which is "DE".
                        result = result.substring(result.trim().length() + sk.start_position, result.trim().length() + sk.start_position + sk.sub_len);
                        break;
                    }
                    //从头开始截取
                    else if (sk.sub_len != null && sk.sub_len > 0) {
                        // Example: "XY12345" with start 3 and sub_len 4 gives substring(2,6),
                        // which is "1234".
                        result = result.substring(sk.start_position - 1, sk.start_position - 1 + sk.sub_len);
                        break;
                    }
                    //从头开始截取
                    else {
                        // With no sub_len, the rest of the code from start_position is kept.
                        result = result.substring(sk.start_position - 1);
                        break;
                    }
                }
            }
            result = StringUtil.formatInput(result);
        } catch (Exception e) {
            // An exception, such as a rule whose positions do not fit the code, keeps whatever
            // result had been reached and still passes it through formatInput.
            result = StringUtil.formatInput(result);
        }

        // Both keys are always present; "perFix" is "" when no rule set a prefix.
        resultMap.put("sku", result);
        resultMap.put("perFix", perFix);

        return resultMap;
    }

}
