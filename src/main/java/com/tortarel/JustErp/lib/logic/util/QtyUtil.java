/*
 * Validates quantity input. It parses strings as numbers, integers or non-zero values, reads the
 * local maximum quantity from preferences, and asks the user to confirm quantities at or above the
 * SKU limit. checkQty reports its outcome through OnQtyCheckListener, either at once or after the
 * confirmation dialog is answered.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.app.Activity;

import com.tortarel.JustErp.common.util.DecimalUtil;
import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QtyUtil {
    public static final int LIMIT_SUPPLIER_TYPE_QTY = 50;
    public static final int LIMIT_SKU_TYPE_QTY = 1000;

    /**
     * <p>
     * 描述：本地支持数量的最大值
     */
    public static int getLocalQtyMax() {
        // Reads AUTO_MAX_NUMBER from preferences and passes 999999 to StringUtil.toInt as the
        // fallback.
        return StringUtil.toInt(JustSP.get().getString("AUTO_MAX_NUMBER"), 999999);
    }

    /**
     * <p>
     * 描述：数量校验
     */
    public static void checkQty(final Activity activity, Object comfirmQty, final OnQtyCheckListener listener) {
        // Quantities equal to the limit also ask for confirmation; the dialog call is the whole if
        // branch. A null listener is allowed on every path.
        if (DecimalUtil.greaterOrEqualThan(comfirmQty, JustSP.get().getSkuQtyLimit()))

            DialogJst.sendConfrimMessage(activity, "数量超过预设值，是否确认输入准确？", new DialogJst.OnActionListener() {
                @Override
                public void onConfirm() {
                    if (listener != null) listener.onSuccess();
                }

                @Override
                public void onCancel() {
                    if (listener != null) listener.onFail();
                }
            });
        else {
            // Below the limit, onSuccess runs synchronously, before checkQty returns.
            if (listener != null) listener.onSuccess();
        }
    }

    /**
     * 判断是否为数量
     */
    public static boolean isQty(String price) {
        if (StringUtil.isEmpty(price)) return false;
        try {
            // Any text BigDecimal accepts counts, including signs, decimals and exponents such as
            // "1e3".
            new BigDecimal(price);
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 判断是否为整数
     */
    public static boolean isInteger(String value) {
        if (StringUtil.isEmpty(value))
            return false;

        try {
            // Values outside the int range fail to parse and give false.
            Integer.parseInt(value);
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 判断是否为正整数
     */
    public static boolean isPositiveIntegerNoZero(String value) {
        if (StringUtil.isEmpty(value))
            return false;
        try {
            // "0" and negative values give false.
            return Integer.parseInt(value) > 0;
        } catch (Throwable e) {
        }
        return false;
    }

    public static boolean isQtyIncludeMinus(String qty) {
        if (StringUtil.isEmpty(qty)) {
            return false;
        }
        // Allows one leading minus followed by digits and dots. A malformed value such as "1.2.3"
        // passes this pattern and is left to the conversion below; if that throws, false is
        // returned.
        Pattern pattern = Pattern.compile("^-?[0-9.]+$");
        Matcher matcher = pattern.matcher(qty);
        if (!matcher.matches()) {
            return false;
        }
        try {
            BigDecimal qtyNum = DecimalUtil.toBigDecimal(qty);
            // Returns true only when DecimalUtil judges the value non-zero, so negative quantities
            // pass as well.
            return DecimalUtil.notEqualToZero(qtyNum);
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Callback for checkQty: onSuccess when the quantity is accepted, onFail when the user cancels
     * the confirmation.
     */
    public static interface OnQtyCheckListener {
        void onSuccess();

        void onFail();
    }
}
