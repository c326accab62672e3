/*
 * Formats prices held as strings and does arithmetic on them, using BigDecimal for add, subtract,
 * multiply and divide and using NumberFormat or DecimalFormat for display. The NumberFormat
 * methods take their currency from the default locale, while the Cn variants add a fixed "¥". Most
 * methods catch errors and return a fallback of "", "0" or the input; div throws instead.
 */
package com.tortarel.JustErp.lib.logic.util;

import com.tortarel.JustErp.common.util.StringUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CurrencyUtil {
    // 获取格式为$99.999.999格式的货币符号
    public static String getCurrencyFormat(String price) {
        try {
            // Uses the default locale's currency, grouping and fraction digits, so "1234.5" in a
            // US locale gives "$1,234.50". An empty price counts as zero, and a non-numeric price
            // returns "".
            NumberFormat nf = NumberFormat.getCurrencyInstance();
            if (StringUtil.isEmpty(price)) {
                price = "0";
            }
            return nf.format(new BigDecimal(price));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 获取没有分编号的货币符号
    public static String getCurrencySymbol(String price) {
        try {
            NumberFormat nf = NumberFormat.getCurrencyInstance();
            // Only prefixes the symbol; the price is neither parsed nor formatted, so "12.5" stays
            // "12.5". The fallback prefix is the fullwidth yen sign.
            return nf.getCurrency().getSymbol() + price;
        } catch (Exception e) {
            e.printStackTrace();
            return "￥" + price;
        }
    }

    /**
     * 获取货币符号
     *
     * @return
     */
    public static String getCurrencySymbol() {
        try {
            NumberFormat nf = NumberFormat.getCurrencyInstance();
            return nf.getCurrency().getSymbol();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getCurrencyFormatCn(String price) {
        try {
            if (StringUtil.isEmpty(price)) {
                price = "0";
            }

            // Uses BigDecimal.toString, which keeps the input's scale and can produce exponent
            // form: "1.50" gives "¥1.50" and "1E+3" gives "¥1E+3".
            return "¥" + new BigDecimal(price);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getCurrencyFormatCnLimitFour(String price) {
        try {

            // Shows between two and four decimals. A non-numeric price yields "¥" followed by the
            // raw input, because the helper returns its input on failure.
            return "¥" + getStandardPriceLimitFour(price);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String multiplyBigDecimal(String price, String countTxt) {
        try {
            // Exact product that keeps both scales, so "1.5" and "3" give "4.5". Any parse
            // failure, including null or empty input, gives "0".
            return new BigDecimal(price).multiply(new BigDecimal(countTxt)).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    public static String addBigDecimal(String priceTxt1, String priceTxt2) {
        String result = "";
        try {
            // Empty operands are not treated as zero here; they fail parsing and the result stays
            // "".
            result = new BigDecimal(priceTxt1).add(new BigDecimal(priceTxt2)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String subtractBigDecimal(String priceTxt1, String priceTxt2) {
        String result = "";
        try {

            // Empty operands count as zero, so "" and "2.5" give "-2.5".
            if (StringUtil.isEmpty(priceTxt1)) {
                priceTxt1 = "0";
            }

            if (StringUtil.isEmpty(priceTxt2)) {
                priceTxt2 = "0";
            }
            result = new BigDecimal(priceTxt1).subtract(new BigDecimal(priceTxt2)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Rounds half up to len decimals, so "10", "3", 2 gives "3.33". An empty dividend counts as
     * zero, but d2 is parsed as given, and a zero or empty divisor throws to the caller.
     */
    public static String div(final String d1, final String d2, final int len) {// 进行除法运算
        String s1 = StringUtil.isEmpty(d1) ? "0" : d1;

        BigDecimal b1 = new BigDecimal(s1);

        BigDecimal b2 = new BigDecimal(d2);
        return b1.divide(b2, len, BigDecimal.ROUND_HALF_UP).toString();// 保留len位小数，四舍五入

    }

    /**
     * 获取以万、亿为单位的金额
     *
     * @param price
     * @return
     */
    public static String getScalePrice(String price) {
        try {
            if (price == null || price.equals("")) {
                return "";
            }

            // The unit depends on the number of integer characters. Up to 5 is rounded to 2
            // decimals only when there are at least 2 decimals, so "12.345" gives "12.35" and
            // "12.3" is unchanged. From 6 to 8 the integer part is divided by 10000 and marked 万,
            // so "1234567.89" gives "123.46 万". From 9 up it is divided by 100000000 and marked 亿.
            String str1 = price.contains(".") ? price.substring(0, price.indexOf('.')) : price;
            int i = str1.length();
            if (i <= 5 && price.length() - i > 2) {
                price = div(price, "1", 2);
            } else if (i > 5 && i < 9) {
                price = div(str1, "10000", 2) + " 万";
            } else if (i >= 9) {
                price = div(str1, "100000000", 2) + " 亿";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return price;
    }

    public static String getStandardPrice(String price) {
        try {
            // Always shows two decimals: "3" gives "3.00" and "3.14159" gives "3.14". The value
            // passes through double, DecimalFormat rounds half-even by default, and on failure the
            // input is returned.
            DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
            String p = decimalFormat.format(new BigDecimal(price).doubleValue());//format 返回的是字符串

            return p;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return price;
    }

    public static String getStandardPriceLimitFour(String price) {
        try {
            // Shows at least two and at most four decimals: "3" gives "3.00" and "3.14159" gives
            // "3.1416".
            DecimalFormat decimalFormat = new DecimalFormat("#0.00##");//构造方法的字符格式这里如果小数不足2位,会以0补足.
            String p = decimalFormat.format(new BigDecimal(price).doubleValue());//format 返回的是字符串

            return p;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return price;
    }

    public static String getStandardWeight(final String weight) {
        try {
            // Parsed as a float, so only about seven significant digits survive. Up to four
            // decimals are kept with trailing zeros dropped, so "2.50" gives "2.5" and ".5" gives
            // "0.5".
            float w = Float.parseFloat(weight);
            DecimalFormat decimalFormat = new DecimalFormat("#0.####");//最多保留4位小数,不补0.
            String p = decimalFormat.format(w);//format 返回的是字符串

            return p;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return weight;
    }

}
