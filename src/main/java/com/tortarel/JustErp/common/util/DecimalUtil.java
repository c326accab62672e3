/*
 * Parses loosely typed values (BigDecimal, other numbers, strings, null) into BigDecimal and
 * offers comparison, display formatting and chained arithmetic on them. Arguments that are not
 * already BigDecimal go through toBigDecimal, which strips trailing zeros and turns null or
 * unparseable input into zero instead of throwing. The comparison helpers all delegate to
 * compareTo. The arithmetic methods fold their varargs left to right and normalise the result
 * through toBigDecimal again, with multiply and divide truncating to four decimals. An InputFilter
 * applies the same four-decimal limit to typed text.
 */
package com.tortarel.JustErp.common.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 精度工具类
 */

public class DecimalUtil {

    public static final BigDecimal MaxInputCount = new BigDecimal(1000000000);

    /**
     * 精度过滤器，限定输入框小数点后位数
     */
    public static InputFilter DECIMAL_LENGTH_FILTER = new InputFilter() { //这里限制小数点后位数的至只能四位
        // Judges the text as it would look after the edit, not just the typed characters, so
        // pasted or mid-string input is checked too.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An empty source is a deletion or an empty replacement and is always accepted.
            if (TextUtils.isEmpty(source)) {
                return null;
            }
            // Example: dest "1.234" plus a typed "5" gives "1.2345" (four decimals, accepted),
            // then a typed "6" gives "1.23456" (five decimals, rejected by returning "").
            StringBuilder sb = new StringBuilder(dest);
            sb.replace(dstart, dend, source.subSequence(start, end).toString());
            String temp = sb.toString();
            if (temp.contains(".")) {
                int index = temp.indexOf(".");
                if (temp.length() - index - 1 > 4) {
                    return "";
                }
            }
            // Returning null tells the framework to keep the source as typed.
            return null;
        }
    };

    /**
     * 转为BigDecimal，并且去除后面的零，无法转换时返回0
     * 例如: 1.1000->1.1, 1.0->1, 0->0, 1.10505000->1.10505
     */
    public static BigDecimal toBigDecimal(Object obj) {
        // A BigDecimal is stripped and rebuilt from its plain string so the result never has a
        // negative scale: 100.00 strips to 1E+2, prints as "100" and comes back with scale 0.
        if (obj instanceof BigDecimal) {
            String val = ((BigDecimal) obj).stripTrailingZeros().toPlainString();
            return new BigDecimal(val);

        }
        // Other objects are parsed from toString(); a null argument (NullPointerException) or text
        // such as "abc" falls into the catch and yields zero.
        try {
            String val = new BigDecimal(obj.toString()).stripTrailingZeros().toPlainString();
            return new BigDecimal(val);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    private static String toDecimalFormat(String value) {
        DecimalFormat decim = new DecimalFormat("##.####");
        decim.setRoundingMode(RoundingMode.DOWN);
        return decim.format(value);
    }

    public static boolean greaterThanZero(Object o) {
        return compareTo(o, BigDecimal.ZERO) > 0;
    }

    public static boolean greaterAndEqualZero(Object o) {
        return compareTo(o, BigDecimal.ZERO) >= 0;
    }

    public static boolean equalToZero(Object o) {
        return compareTo(o, BigDecimal.ZERO) == 0;
    }

    public static boolean notEqualToZero(Object o) {
        return compareTo(o, BigDecimal.ZERO) != 0;
    }

    public static boolean smallerAndEqualZero(Object o) {
        return compareTo(o, BigDecimal.ZERO) <= 0;
    }

    public static boolean smallerThanZero(Object o) {
        return compareTo(o, BigDecimal.ZERO) < 0;
    }

    public static boolean greaterOrEqualThan(Object o, Object compare) {
        return compareTo(o, compare) >= 0;
    }

    public static boolean greaterThan(Object o, Object compare) {
        return compareTo(o, compare) > 0;
    }

    public static boolean smallerOrEqualThan(Object o, Object compare) {
        return compareTo(o, compare) <= 0;
    }

    public static boolean smallerThan(Object o, Object compare) {
        return compareTo(o, compare) < 0;
    }

    public static boolean equalTo(Object o, Object compare) {
        return compareTo(o, compare) == 0;
    }

    /**
     * Compares numerically, so 1.0 equals "1"; null and unparseable values both count as zero,
     * which makes compareTo(null, "abc") return 0.
     */
    public static int compareTo(Object a, Object b) {
        // The empty string is never parsed, because BigDecimal operands skip conversion below;
        // null becomes the text "null", which fails to parse and so becomes zero.
        String objStr = a instanceof BigDecimal ? "" : a == null ? "null" : a.toString();
        String compareStr = b instanceof BigDecimal ? "" : b == null ? "null" : b.toString();
        BigDecimal o = a instanceof BigDecimal ? (BigDecimal) a : toBigDecimal(objStr);
        BigDecimal compare = b instanceof BigDecimal ? (BigDecimal) b : toBigDecimal(compareStr);
        return o.compareTo(compare);
    }

    public static String getShowBigDecimal(String value) {
        try {
            // Text that fails to parse also lands here, since equalToZero treats it as zero;
            // "1.500" goes on to become "1.5".
            if (StringUtil.isEmpty(value) || DecimalUtil.equalToZero(value)) {
                return "0";
            }
            value = new BigDecimal(value).stripTrailingZeros().toPlainString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // If anything throws, the input is returned exactly as given.
        return value;
    }

    public static String getShowBigDecimal(BigDecimal value) {
        if (value == null) {
            return "0";
        }
        try {
            // Catches zero at any scale, such as 0.000, so it always prints as "0"; if stripping
            // throws, the fallback below returns value.toString().
            if (DecimalUtil.equalToZero(value)) {
                return "0";
            }
            String ret = value.stripTrailingZeros().toPlainString();
            return ret;
        } catch (Throwable e) {
        }
        return value.toString();
    }

    /**
     * 【返回BigDecimal】加法运算，会格式化精度并去除末尾的零
     * 示例： add(1.2)  add(1.455,1.45)  add("000.3000", "500.111100", 1, 5)
     *
     * @param param 参与计算的数
     */
    public static BigDecimal add(Object... param) {
        // Starting from zero means add() with no arguments returns 0, and null or unparseable
        // terms add nothing; add("000.3000", "500.111100", 1, 5) sums to 506.411100 and returns
        // 506.4111.
        BigDecimal r = BigDecimal.ZERO;
        for (int i = 0; i < param.length; i++) {
            Object p = param[i];
            BigDecimal p1 = p instanceof BigDecimal ? (BigDecimal) p : toBigDecimal(p == null ? "null" : p.toString());
            r = r.add(p1);
        }
        r = toBigDecimal(r);
        return r;
    }

    /**
     * 【返回字符串】加法运算，会格式化精度并去除末尾的零
     * 示例： add(1.2)  add(1.455,1.45)  add("000.3000", "500.111100", 1, 5)
     *
     * @param param 参与计算的数
     */
    public static String addToStr(Object... param) {
        BigDecimal r = add(param);
        return r.stripTrailingZeros().toPlainString();
    }

    /**
     * 【返回BigDecimal】减法，会格式化精度并去除末尾的零
     *
     * @param param 第一个为被减数，其余为减数。示例： subtract(1, 2)
     */
    public static BigDecimal subtract(Object... param) {
        BigDecimal r = BigDecimal.ZERO;
        for (int i = 0; i < param.length; i++) {
            Object p = param[i];
            BigDecimal p1 = p instanceof BigDecimal ? (BigDecimal) p : toBigDecimal(p == null ? "null" : p.toString());
            // The first argument seeds the running value and every later one is subtracted:
            // subtract(10, 2.5, "x") is 10 - 2.5 - 0 = 7.5; with no arguments the result is 0.
            if (i == 0) {
                r = new BigDecimal(p1.toString());
                continue;
            }
            r = r.subtract(p1);
        }
        r = toBigDecimal(r);
        return r;
    }

    /**
     * 【返回字符串】减法，会格式化精度并去除末尾的零
     *
     * @param param 第一个为被减数，其余为减数。示例： subtract(1, 2)
     */
    public static String subtractToStr(Object... param) {
        BigDecimal r = subtract(param);
        return r.stripTrailingZeros().toPlainString();
    }

    /**
     * 【返回BigDecimal】乘法，结果保留4位小数（舍去）并去除末尾的零
     * 示例：多因子相乘 multiply(1, 1, 1)
     *
     * @param param 参与计算的数
     */
    public static BigDecimal multiply(Object... param) {
        BigDecimal r = BigDecimal.ZERO;
        for (int i = 0; i < param.length; i++) {
            Object p = param[i];
            BigDecimal p1 = p instanceof BigDecimal ? (BigDecimal) p : toBigDecimal(p == null ? "null" : p.toString());
            // The first factor seeds the product, so a single argument comes back only truncated
            // and normalised; a null or unparseable factor counts as zero and makes the product 0.
            if (i == 0) {
                r = new BigDecimal(p1.toString());
                continue;
            }
            r = r.multiply(p1);
        }
        // Truncation toward zero happens once, after all factors: multiply(1.23456, 2) is 2.46912,
        // cut to 2.4691, and multiply(-1.23456, 2) gives -2.4691.
        r = toBigDecimal(r.setScale(4, BigDecimal.ROUND_DOWN));
        return r;
    }

    /**
     * 【返回字符串】乘法，会格式化精度并去除末尾的零
     *
     * @param param 参与计算的数
     */
    public static String multiplyToStr(Object... param) {
        BigDecimal r = multiply(param);
        return r.stripTrailingZeros().toPlainString();
    }

    /**
     * 【返回BigDecimal】除法，每步保留4位小数（舍去）并去除末尾的零，除数为0时按1计算
     * 示例：第一个为被除数，其余为除数 divide(1, 2)
     *
     * @param param 参与计算的数
     */
    public static BigDecimal divide(Object... param) {
        BigDecimal r = BigDecimal.ZERO;
        for (int i = 0; i < param.length; i++) {
            Object p = param[i];
            BigDecimal p1 = p instanceof BigDecimal ? (BigDecimal) p : toBigDecimal(p == null ? "null" : p.toString());
            if (i == 0) {
                r = toBigDecimal(p1.toString());
                continue;
            }
            // A zero, null or unparseable divisor is replaced by one and leaves the running value
            // unchanged, so divide(10, 0) returns 10 rather than throwing.
            if (DecimalUtil.equalToZero(p1)) p1 = BigDecimal.ONE;
            // Each step truncates to four decimals before the next, so error accumulates:
            // divide(2, 3, 2) is 0.6666 / 2 = 0.3333, not 0.33333.
            r = r.divide(p1, 4, BigDecimal.ROUND_DOWN);
        }
        r = toBigDecimal(r);
        return r;
    }

    /**
     * 【返回字符串】除法，会格式化精度并去除末尾的零
     * 示例：第一个为被除数，其余为除数 divide(1, 2)
     *
     * @param param 参与计算的数
     */
    public static String divideToStr(Object... param) {
        BigDecimal r = divide(param);
        return r.stripTrailingZeros().toPlainString();
    }

    /**
     * 两数相除，求商，[精度为整数]
     */
    public static BigDecimal divideDelivery(Object object1, Object object2) {
        // The quotient is integral and truncated toward zero: divideDelivery(7.5, 2) is 3 and
        // divideDelivery(-7.5, 2) is -3.
        return toBigDecimal(divideAndRemainder(object1, object2)[0]);
    }

    /**
     * 两数相除，求余，[精度为4位]
     */
    public static BigDecimal divideRemainder(Object object1, Object object2) {
        // The remainder keeps the sign of the dividend and is cut to four decimals:
        // divideRemainder(7.5, 2) is 1.5 and divideRemainder(-7.5, 2) is -1.5.
        return toBigDecimal(divideAndRemainder(object1, object2)[1].setScale(4, BigDecimal.ROUND_DOWN));
    }

    /**
     * 两数相除，同时获取商和余数，除数为0时按1计算
     */
    public static BigDecimal[] divideAndRemainder(Object object1, Object object2) {
        BigDecimal m = object1 instanceof BigDecimal ? (BigDecimal) object1 : toBigDecimal(object1 == null ? "null" : object1.toString());
        BigDecimal n = object2 instanceof BigDecimal ? (BigDecimal) object2 : toBigDecimal(object2 == null ? "null" : object2.toString());
        // Swapping a zero divisor for one avoids ArithmeticException: divideAndRemainder(7.5, 0)
        // yields quotient 7 and remainder 0.5.
        if (DecimalUtil.equalToZero(n)) n = BigDecimal.ONE;
        return m.divideAndRemainder(n);
    }

    /**
     * 安全的获取value的整数值
     */
    public static int getIntValue(BigDecimal value){
        if (value == null){
            return 0;
        }
        // intValue drops the fraction, so 3.9 gives 3, and values outside the int range keep only
        // their low 32 bits.
        return value.intValue();
    }


}
