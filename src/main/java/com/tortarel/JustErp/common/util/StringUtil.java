package com.tortarel.JustErp.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tortarel.JustErp.common.util.model.MapKeyComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jaltador.small.Small;

import java.util.Base64;

public class StringUtil {

    public static int MaxInputCount = 1000000000;

    // 过滤数字
    private static String[] DIGIT = {".", "-", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private static String[] DIGIT_NUM = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    public static boolean isDigit(String ch) {
        boolean isDigit = false;
        for (String digit : DIGIT) {
            if (TextUtils.equals(digit, ch)) {
                isDigit = true;
                break;
            }
        }
        return isDigit;
    }

    public static boolean isDigitNum(String ch) {
        boolean isDigit = false;
        for (String digit : DIGIT_NUM) {
            if (TextUtils.equals(digit, ch)) {
                isDigit = true;
                break;
            }
        }
        return isDigit;
    }


    public static String obtinText(EditText editText) {
        try {
            return editText.getText().toString().trim().replaceAll("[\\u0000-\\u001f\b]", "");
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String obtinText(TextView editText) {
        try {
            return editText.getText().toString().trim().replaceAll("[\\u0000-\\u001f\b]", "");
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取安全字符串。
     * 安全字符串，指为null的String实际不是null，而是""。
     *
     * @param string 原始字符串
     * @return 安全字符串
     */
    public static CharSequence getSafeString(CharSequence string) {

        return isEmpty(string) ? "" : string;
    }

    /**
     * 获取安全字符串。
     * 安全字符串，指为null的String实际不是null，而是""。
     *
     * @param string 原始字符串
     * @return 安全字符串
     */
    public static CharSequence getSafeString(CharSequence string, String defaultValue) {
        return isEmpty(string) ? defaultValue : string;
    }


    /**
     * 0~9数字转中文.
     *
     * @param desc
     * @return
     */
    public static String replaceNum(String desc) {

        if (desc == null) {
            return "";
        }
        desc = desc.replace("0", "零");
        desc = desc.replace("1", "一");
        desc = desc.replace("2", "二");
        desc = desc.replace("3", "三");
        desc = desc.replace("4", "四");
        desc = desc.replace("5", "五");
        desc = desc.replace("6", "六");
        desc = desc.replace("7", "七");
        desc = desc.replace("8", "八");
        desc = desc.replace("9", "九");
        return desc;

    }

    /**
     * 格式化语音播报
     *
     * @param desc 0~9数字转中文，a-z转首字母
     * @return
     */
    public static String formatSpeakInfo(String desc) {
        if (desc == null) {
            return "";
        }
        desc = desc.replace("-", "杠");
        desc = desc.replace("0", "零");
        desc = desc.replace("1", "一");
        desc = desc.replace("2", "二");
        desc = desc.replace("3", "三");
        desc = desc.replace("4", "四");
        desc = desc.replace("5", "五");
        desc = desc.replace("6", "六");
        desc = desc.replace("7", "七");
        desc = desc.replace("8", "八");
        desc = desc.replace("9", "九");
        desc = desc.replace("a", "A");
        desc = desc.replace("b", "必");
        desc = desc.replace("c", "C");
        desc = desc.replace("d", "第");
        desc = desc.replace("e", "义");
        desc = desc.replace("f", "F");
        desc = desc.replace("g", "G");
        desc = desc.replace("h", "H");
        desc = desc.replace("i", "癌");
        desc = desc.replace("j", "J");
        desc = desc.replace("k", "K");
        desc = desc.replace("l", "L");
        desc = desc.replace("m", "M");
        desc = desc.replace("n", "N");
        desc = desc.replace("o", "欧");
        desc = desc.replace("p", "屁");
        desc = desc.replace("q", "Q");
        desc = desc.replace("r", "R");
        desc = desc.replace("s", "S");
        desc = desc.replace("t", "替");
        desc = desc.replace("u", "U");
        desc = desc.replace("v", "V");
        desc = desc.replace("w", "W");
        desc = desc.replace("x", "X");
        desc = desc.replace("y", "Y");
        desc = desc.replace("z", "Z");
        desc = desc.replace("A", "A");
        desc = desc.replace("B", "必");
        desc = desc.replace("C", "C");
        desc = desc.replace("D", "第");
        desc = desc.replace("E", "义");
        desc = desc.replace("F", "F");
        desc = desc.replace("G", "G");
        desc = desc.replace("H", "H");
        desc = desc.replace("I", "癌");
        desc = desc.replace("J", "J");
        desc = desc.replace("K", "K");
        desc = desc.replace("L", "L");
        desc = desc.replace("M", "M");
        desc = desc.replace("N", "N");
        desc = desc.replace("O", "欧");
        desc = desc.replace("P", "屁");
        desc = desc.replace("Q", "Q");
        desc = desc.replace("R", "R");
        desc = desc.replace("S", "S");
        desc = desc.replace("T", "替");
        desc = desc.replace("U", "U");
        desc = desc.replace("V", "V");
        desc = desc.replace("W", "W");
        desc = desc.replace("X", "X");
        desc = desc.replace("Y", "Y");
        desc = desc.replace("Z", "Z");
        return desc;
    }

    public static boolean getEmail(String str) {
        if (str == null)
            return false;
        Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    public static String autoGenericCode(String str, int num) {
        str = String.format("%0" + num + "d", toInt(str));
        return str;

    }

    public static boolean isInteger(String str) {

        if (isEmpty(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9.]+");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static boolean isNumber(String str) {
        if (isEmpty(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static boolean isNumericIgnoreLength(String str) {
        if (isEmpty(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9.]+");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static boolean isLong(String str) {
        if (isEmpty(str)) {
            return false;
        }
        try {
            Long.parseLong(str);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isNumeric(String str) {
        if (str.indexOf('-') > -1 && str.length() > 10) {
            return false;
        }
        if (str.indexOf('-') < 0 && str.length() > 9) {
            return false;
        }
        if (Pattern.compile("^-?[0-9]+$").matcher(str).find()) {
            return true;
        }
        return false;
    }

    public static boolean isDecimal(String str) {
        try {
            BigDecimal bigDecimal = new BigDecimal(str);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isQty(String input) {

        Pattern pattern = Pattern.compile("[0-9.]+");
        Matcher matcher = pattern.matcher(input);

        if (!matcher.matches()) {
            return false;
        }
        try {
            BigDecimal qty = DecimalUtil.toBigDecimal(input);
            return DecimalUtil.greaterThanZero(qty);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isPositiveInteger(String input) {

        if (isEmpty(input)) {
            return false;
        }

        Pattern pattern = Pattern.compile("[0-9.]+");
        Matcher matcher = pattern.matcher(input);

        if (!matcher.matches()) {
            return false;
        }
        try {
            Integer.parseInt(input);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isPositiveIntegerNoZero(String input) {

        if (isEmpty(input)) {
            return false;
        }

        Pattern pattern = Pattern.compile("[0-9.]+");
        Matcher matcher = pattern.matcher(input);

        if (!matcher.matches()) {
            return false;
        }
        try {
            int num = Integer.parseInt(input);
            return num > 0;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isQtyIncludeMinus(String input) {

        if (isEmpty(input)) {
            return false;
        }

        Pattern pattern = Pattern.compile("^-?[0-9.]+$");
        Matcher matcher = pattern.matcher(input);

        if (!matcher.matches()) {
            return false;
        }
        try {
            BigDecimal qty = DecimalUtil.toBigDecimal(input);
            return DecimalUtil.notEqualToZero(qty);
        } catch (Throwable e) {
            return false;
        }
    }

    public static int convertQty(String input) {

        return convertQty(input, 0);
    }

    public static int convertQty(String input, int def) {

        if (isEmpty(input)) {
            return def;
        }

        if (input.contains(".")) {
            input = input.substring(0, input.indexOf("."));
        }

        if (isQty(input)) {
            return toInt(input);
        }

        return def;
    }

    public static boolean isIntOrPoint(String str) {
        if (str == null) {
            return false;
        }

        try {
            Pattern pattern = Pattern.compile("^[0-9]+([.]{1}[0-9]+){0,1}$");
            Matcher match = pattern.matcher(str);
            return match.matches();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断手机号码字符串长度是否在1~11位之间
     *
     * @param str
     * @return
     */
    public static boolean isMobile(String str) {
        if (str == null) {
            return false;
        }
        String phone = str.trim();
        if (phone.length() >= 1 && phone.length() <= 11) {
            return true;
        }
        return false;
    }

    /**
     * 判断字符串是否是空对象或空字符串
     *
     * @param s 字符串
     * @return
     */
    public static boolean isEmpty(Object s) {
        return s == null || isEmpty(s.toString());
    }

    public static String getValidString(String s) {

        return isEmpty(s) ? "" : s;
    }

    /**
     * 判断字符串是否是空字符串
     *
     * @param s 字符串
     * @return
     */
    public static boolean isEmpty(String s) {
        if (s == null || s.length() == 0 || s.equalsIgnoreCase("null"))
            return true;
        s = s.trim();
        for (int i = 0, length = s.length(); i < length; i++)
            if (!Character.isWhitespace(s.charAt(i)))
                return false;
        return true;
    }

    /**
     * 查找字符串中是否包含子串
     *
     * @param sourceString
     * @param childString
     * @return
     */
    public static boolean containsIgnoreCase(String sourceString, String childString) {
        if (sourceString == null || sourceString.length() == 0 || sourceString.equalsIgnoreCase("null") || childString == null || childString.length() == 0 || childString.equalsIgnoreCase("null"))
            return false;
        else {
            sourceString = sourceString.toLowerCase();
            childString = childString.toLowerCase();
            return sourceString.contains(childString);
        }
    }

    /**
     * 判断字符串是否非空字符串
     *
     * @param s 字符串
     * @return
     */
    public static boolean isNotEmpty(Object s) {
        return isEmpty(s) ? false : true;
    }

    /**
     * 判断字符串是否非空字符串
     *
     * @param s 字符串
     * @return
     */
    public static boolean isNotEmpty(String s) {
        return isEmpty(s) ? false : true;
    }

    /**
     * 判断字符串是否是空字符串，如果是，返回定义字符串
     *
     * @param s    字符串
     * @param defS 定义字符串
     * @return 去掉首尾空白的字符串，为空时返回定义字符串
     */
    public static String isEmpty(String s, String defS) {
        if (s == null || s.length() == 0 || s.equalsIgnoreCase("null"))
            return defS;
        s = s.trim();
        for (int i = 0, length = s.length(); i < length; i++)
            if (!Character.isWhitespace(s.charAt(i)))
                return s;
        return defS;
    }

    /**
     * 替換所有非0-9,a-z,A-Z,-和.的字符为空
     *
     * @param input
     * @return
     */
    public static String replaceAllExceptMathLetter(String input) {
        return input.replaceAll("[^-0-9a-zA-Z\\.]", "");
    }

    public static String splitStr(String str, Integer length) {
        return splitStr(str, length, "...");
    }

    public static String splitStr(String str, Integer credenza, String append) {
        if (str == null) return "";
        return str.trim().length() > credenza ? str.substring(0, credenza) + append : str;
    }

    public static String[] splice(String inputLine) {
        String[] params = inputLine.split(",");
        return params;
    }

    public static String[] split(String str, String interval) {

        str = str.replaceAll("‖", "◎◑❀");
        str = str.replaceAll(interval, "‖");
        String[] arr = str.split("‖");
        for (int i = 0; i < arr.length; i++) {
            arr[i] = arr[i].replaceAll("◎◑❀", "‖");
        }
        return arr;
    }

    public static String[] split(String str, char cursor) {
        char[] chars = str.toCharArray();
        ArrayList<StringBuilder> strs = new ArrayList<>();
        StringBuilder temp = new StringBuilder();
        strs.add(temp);
        for (int i = 0; i < chars.length; i++) {
            char item = chars[i];
            if (item != cursor) {
                temp.append("" + item);
            } else {
                temp = new StringBuilder();
                strs.add(temp);
            }
        }
        String[] result = new String[strs.size()];
        for (int i = 0; i < strs.size(); i++) {
            result[i] = strs.get(i).toString();
        }
        return result;
    }


    public static String nullToEmpty(String val, int type) {
        if (val == null || val.equals("")) {
            if (type == 0) {
                val = "";
            } else {
                val = "0";
            }

        }
        return val;
    }

    public static String getMin(String... args) {
        double result = Double.MAX_VALUE;
        for (int i = 0; i < args.length; i++) {

            String num = args[i];
            if (num == null || num.equals("")) {
                continue;
            }
            double curVal = Double.parseDouble(num);
            if (curVal < result && curVal > 0) {
                result = curVal;
            }
        }
        return "" + result;
    }

    //num1>num2 false  num1<num2 true
    public static boolean isBigerThanTwo(String num1, String num2) {
        try {
            float valone = Float.parseFloat(num1);
            if (isEmpty(num2)) {
                return true;
            }
            if (valone > Float.parseFloat(num2)) {
                return false;
            }
        } catch (Exception e) {

        }
        return true;
    }

    public static String mapToUrlString(Map<String, String> map) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> item : map.entrySet()) {
            if (sb.length() != 0) {
                sb.append("&");
            }
            sb.append(item.getKey());
            sb.append("=");
            if (isEmpty(item.getValue())) {
                sb.append("");
            } else {
                sb.append(urlEncode(item.getValue()));
            }
        }
        return sb.toString();

    }

    public static void urlStringToMap(String dat, Map<String, String> map) {

        String[] vars = dat.split("&");

        for (String var : vars) {
            String[] pair = var.split("=");
            if (pair.length > 1)
                map.put(pair[0], urlDecode(pair[1]));
        }
    }

    public static void urlStringToList(String dat, List<String> list) {

        String[] url = dat.split("&");

        for (String item : url) {
            if (isEmpty(item)) {
                continue;
            }
            list.add(urlDecode(item));
        }
    }

    public static String listToUrlString(List<String> list) {

        StringBuffer sb = new StringBuffer();
        for (String item : list) {
            if (sb.length() != 0) {
                sb.append("&");
            }
            sb.append(StringUtil.urlEncode(item));
        }
        return sb.toString();
    }

    public static String listToString(List<String> list, String chare) {

        StringBuffer sb = new StringBuffer();
        for (String item : list) {
            if (sb.length() != 0) {
                sb.append(chare);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    public static String arrayToString(JSONArray list, String chare) {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            String item = list.getString(i);
            if (sb.length() != 0) {
                sb.append(chare);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    public static String listToString(ArrayList<String> list, String chare) {

        StringBuffer sb = new StringBuffer();
        for (String item : list) {
            if (sb.length() != 0) {
                sb.append(chare);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    public static String listToString(String[] list, String chare) {

        StringBuffer sb = new StringBuffer();
        for (String item : list) {
            if (sb.length() != 0) {
                sb.append(chare);
            }
            sb.append(item);
        }
        return sb.toString();
    }


    public static String listToPrarmUrlString(List<String> list) {

        StringBuffer sb = new StringBuffer();
        for (String item : list) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(StringUtil.urlEncode(item));
        }
        return sb.toString();
    }

    public static List<String> stringToList(String str, String split) {

        List<String> list = new ArrayList<String>();
        String[] strs = str.split(split);
        for (String st : strs) {
            if (!isEmpty(st)) {
                list.add(st);
            }
        }
        return list;
    }

    public static String urlEncode(String strIn) {
        if (isEmpty(strIn)) {
            return "";
        }

        String strOut = null;
        try {
            strOut = URLEncoder.encode(strIn, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return strOut;
    }

    public static String urlDecode(String strIn) {
        String strOut = null;
        try {
            strOut = URLDecoder.decode(strIn, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return strOut;
    }

    public static int getNumberIndex(String strIn) {
        if (isEmpty(strIn)) {
            return -1;
        }

        try {
            for (int i = 0; i < strIn.length(); i++) {
                if (!isInteger(String.valueOf(strIn.charAt(i)))) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strIn.length();
    }

    public static boolean equals(Object a, Object b) {
        if (a == b || (a != null && a.equals(b)))
            return true;
        else
            return false;
    }

    public static boolean equalsTwoStr(String str1, String str2) {
        if (isEmpty(str2) || isEmpty(str1)) {
            return false;
        } else {
            String str3 = str2.substring(0, 2);
            String str4 = str1.substring(0, 2);
            if (str4.equals(str3)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 把List的值拼贴成逗号隔开的String
     *
     * @param list
     * @return
     */
    public static String changeListToString(List<String> list) {
        StringBuffer valuesSB = new StringBuffer();
        for (String str : list) {
            if (valuesSB.length() > 0) valuesSB.append(",");
            valuesSB.append(str);
        }

        return valuesSB.toString();
    }

    /**
     * 格式化价格
     *
     * @param price
     * @return
     */
    public static String formatPrice(Integer price) {
        java.text.NumberFormat format = java.text.NumberFormat.getNumberInstance();
        return format.format(price);
    }

    /**
     * 將目前時間依指定格式輸出為字串
     *
     * @return
     */
    public static String getCurTime() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return simpleDateFormat.format(date);
    }


    /**
     * 時間字串轉時間物件 yyyy-MM-dd HH:mm:ss.SSS
     *
     * @param date
     * @return
     */
    public static Date Str2Date(String date) {
        SimpleDateFormat dateFormator = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        try {
            Date dateObj = dateFormator.parse(date);
            return dateObj;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 时间字符串转long yyyy-MM-dd HH:mm:ss.SSS
     */
    public static Long Str2Date2Long(String date) {
        Long time = 0L;
        SimpleDateFormat dateFormator = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        try {
            time = dateFormator.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;

    }

    /**
     * 时间字串转时间物件
     *
     * @param date
     * @param sdf
     * @return
     */
    public static Date str2Date(String date, String sdf) {
        SimpleDateFormat dateFormator = new SimpleDateFormat(sdf);
        try {
            Date dateObj = dateFormator.parse(date);
            return dateObj;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String date2Str(Date date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

        try {
            return simpleDateFormat.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * 日期格式转换
     *
     * @return
     */
    public static String formatTime(String dateStr) {
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        long millionSeconds = str2Long(dateStr);//毫秒
        try {
            return sim.format(millionSeconds);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateStr;
    }

    /**
     * 日期格式转换
     *
     * @return
     */
    public static String formatTime(String strTime, String source, String target) {
        SimpleDateFormat sourceSim = new SimpleDateFormat(source);
        SimpleDateFormat targetAim = new SimpleDateFormat(target);
        try {
            Date date = sourceSim.parse(strTime);
            return targetAim.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strTime;
    }

    /**
     * 返回随机数字串
     *
     * @param length
     * @return
     */
    public static String randomStr(int length) {
        Random random = new Random();
        String result = "";
        for (int i = 0; i < length; i++) {
            int charType = random.nextInt(10);
            result += String.valueOf(charType);
        }
        return result;
    }

    /**
     * 去掉首尾的引号并还原转义的引号
     *
     * @param json
     * @return
     */
    public static String jsonClear(String json) {
        if (json.startsWith("\"") && json.endsWith("\"")) {
            return json.substring(1, json.length() - 1).replace("\\\"", "\"");
        }
        return json;
    }

    /**
     * 解析域名对应的IP地址
     *
     * @param host
     * @return
     */
    public static String getInetAddress(String host) {
        String hostName = host.replaceAll("/", "").replaceAll("http:", "");
        try {
            return InetAddress.getByName(hostName).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * 获取WIFI下的IP地址，WIFI未开启时会先开启
     *
     * @param context
     * @return
     */
    public static String getWifiIP(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        return intToIp(wifiManager.getConnectionInfo().getIpAddress());
    }

    public static String urlPlusHttp(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String upperUrl = url.toUpperCase();
        if (upperUrl.indexOf("HTTP://") < 0 && upperUrl.indexOf("HTTPS://") < 0) {
            return "http://" + url;
        }
        return url;
    }

    public static String urlClearHttp(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String upperUrl = url.toUpperCase();
        if (upperUrl.startsWith("HTTP://")) {
            return url.replaceAll("(?i)http://", "");
        }
        if (upperUrl.startsWith("HTTPS://")) {
            return url.replaceAll("(?i)https://", "");
        }
        return url;
    }

    /**
     * 将时间转换为友好的显示文本
     *
     * @param time yyyy-MM-dd HH:mm:ss.SSS
     * @return
     */
    public static String timeFriendly(String time) {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        Calendar target = Calendar.getInstance();
        target.setTime(Str2Date(time));
        long diff = now.getTimeInMillis() - target.getTimeInMillis();
        long seconds = diff / 1000L;
        long minutes = diff / 60000L;
        long hours = diff / 3600000L;
        if (seconds < 60L) {
            return "现在";
        }
        if (minutes < 60L) {
            return String.valueOf(minutes) + "分钟前";
        }
        if (hours < 3L) {
            return String.valueOf(hours) + "小时前";
        }
        if (now.get(Calendar.DAY_OF_MONTH) == target.get(Calendar.DAY_OF_MONTH)) {
            return String.format("今天%s点%s分", target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE));
        }
        return new SimpleDateFormat("MM-dd").format(target.getTime());
    }


    /**
     * 读取assets下的txt文档
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String getAssetTxt(Context context, String fileName) {
        String result = "";
        try {
            InputStream is = context.getAssets().open(fileName);
            int len = is.available();
            byte[] buffer = new byte[len];
            is.read(buffer);
            is.close();
            result = new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 去除回车，换行，空格
     *
     * @param src
     * @return
     */
    public static String formatInput(String src) {
        if (isEmpty(src)) src = "";
        src = src.replace("\r", "");
        src = src.replace("\n", "");
        src = src.trim();
        return removeUft8Bom(src);
    }

    /**
     * 去除回车，换行，空格，.
     *
     * @param src
     * @return
     */
    public static String formatInputForPack(String src) {
        if (isEmpty(src)) src = "";
        src = src.replace("\r", "");
        src = src.replace("\n", "");
        src = src.replace(".", "");
        src = src.trim();
        return removeUft8Bom(src);
    }

    public static JSONObject getJSONObject(JSONObject obj, String key, JSONObject defalutValue) {

        if (obj == null) {
            return defalutValue;
        }

        if (obj.containsKey(key) && !isEmpty(obj.getString(key))) {
            return obj.getJSONObject(key);
        }

        return defalutValue;
    }

    public static int toInt(String txt) {
        if (isEmpty(txt) || !isNumeric(txt)) return 0;
        try {
            return Integer.parseInt(txt);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isInt(String txt) {
        if (isEmpty(txt) || !isNumeric(txt)) return false;
        try {
            Integer.parseInt(txt);
            return true;
        } catch (Exception ignore) {

        }
        return false;
    }

    public static int toInt(Object txt, int defaultV) {
        if (txt == null) return defaultV;
        try {
            return Integer.parseInt(txt.toString());
        } catch (Exception e) {
            return defaultV;
        }
    }

    public static float toFloat(String txt) {
        try {
            return Float.parseFloat(txt);
        } catch (Exception e) {
            return 0;
        }
    }

    public static float toFloat(Object txt, int defaultV) {
        if (txt == null) return defaultV;
        try {
            return Float.parseFloat(txt.toString());
        } catch (Exception e) {
            return defaultV;
        }
    }

    public static Double toDouble(String txt) {
        try {
            return Double.parseDouble(txt);
        } catch (Exception e) {
            return 0D;
        }
    }

    public static double toDouble(Object txt, double defaultV) {
        if (txt == null) return defaultV;
        try {
            return Double.parseDouble(txt.toString());
        } catch (Exception e) {
            return defaultV;
        }
    }

    /**
     * 去除utf8_bom
     *
     * @param txt
     * @return
     */
    public static String removeUft8Bom(String txt) {

        if (isEmpty(txt)) {
            return "";
        }

        txt = txt.trim();
        String encode = URLEncoder.encode(txt);

        if (encode.startsWith("%EF%BB%BF")) {
            txt = URLDecoder.decode(encode.substring(9));
        }

        return txt;

    }

    public static int str2int(String str) {
        int rs = 0;
        try {
            if (str != null && str.length() > 0) {
                rs = Integer.valueOf(str);
            }
        } catch (Throwable throwable) {
        }
        return rs;
    }

    public static Long toLong(String str) {
        Long rs = 0L;
        try {
            if (str != null && str.length() > 0) {
                rs = Long.valueOf(str);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rs;
    }

    public static Long str2Long(String str) {
        Long rs = 0L;
        try {
            if (str != null && str.length() > 0) {
                rs = Long.valueOf(str);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rs;
    }

    public static double str2Double(String str) {
        double rs = 0d;
        if (str != null && str.length() > 0) {
            rs = Double.valueOf(str);
        }
        return rs;
    }

    private static long lastClickTime;
    private final static int SPACE_TIME = 300;

    public static void initLastClickTime() {
        lastClickTime = 0L;
    }

    public synchronized static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isDoubleClick = false;
        if (currentTime - lastClickTime <= (SPACE_TIME)) {
            isDoubleClick = true;
        }

        lastClickTime = currentTime;

        return isDoubleClick;
    }

    /**
     * 判断字符串是否是Json格式,或者是其他字符串
     *
     * @param txt JSON字符串
     * @return TEXT_FORMAT 类型
     */
    public static TEXT_FORMAT getJsonType(String txt) {
        if (StringUtil.isEmpty(txt))
            return TEXT_FORMAT.EMPTY;
        TEXT_FORMAT textFormat = TEXT_FORMAT.TEXT;
        char[] chars = txt.toCharArray();
        char start = chars[0];
        char end = chars[chars.length - 1];
        if (start == '{' && end == '}') {//JSONObject
            textFormat = TEXT_FORMAT.JSON_OBJECT;
        } else if (start == '[' && end == ']') {//JSONArray
            textFormat = TEXT_FORMAT.JSON_ARRAY;
        } else if (start == '{' || start == '[') {
            textFormat = TEXT_FORMAT.JSON_ERROR;
        }
        return textFormat;
    }

    public enum TEXT_FORMAT {
        JSON_OBJECT,
        JSON_ARRAY,
        JSON_ERROR,
        TEXT,
        EMPTY,
    }

    /**
     * 判断是否含有特殊字符
     *
     * @param str
     * @return true为包含，false为不包含
     */
    public static boolean isContainSpecialChar(String str) {
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】_‘；：”“’。，、？-]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * 返回无特殊字符的String
     */
    public static String getNoSpecialCharStr(String source) {
        List<String> containList = new ArrayList<>();
        for (int i = 0; i < source.length(); i++) {
            String temp = source.substring(i, i + 1);
            if (isContainSpecialChar(temp)) {
                containList.add(temp);
            }
        }
        for (String contain : containList) {
            source = source.replace(contain, "");
        }
        return source;
    }

    public static void setSignedTxtSpan(TextView textView, int txtSizeDP, int txtColor, int bgColor, String... signedArray) {
        String allString = textView.getText().toString();
        Spannable spannable = new SpannableString(allString);
        for (String signed : signedArray) {
            int index = allString.indexOf(signed);
            if (index > -1) {
                if (txtSizeDP > 0) {
                    int txtSizePx = (int) (txtSizeDP * textView.getResources().getDisplayMetrics().density);
                    spannable.setSpan(new AbsoluteSizeSpan(txtSizePx), index, index + signed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (txtColor != 0) {
                    spannable.setSpan(new ForegroundColorSpan(txtColor), index, index + signed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (bgColor != 0) {
                    spannable.setSpan(new BackgroundColorSpan(bgColor), index, index + signed.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        textView.setText(spannable);
    }

    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(buffer);
    }


    public static String decodeBase64(String str) {
        try {
            byte[] bt = Base64.getMimeDecoder().decode(str);
            return new String(bt);
        } catch (Throwable e) {
            e.printStackTrace();
            return str;
        }
    }

    public static String encodeBase64(String str) {
        try {
            return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(str.getBytes()) + "\n";
        } catch (Throwable e) {
            e.printStackTrace();
            return str;
        }
    }

    public static boolean isBase64(String str) {
        return equals(str, encodeBase64(decodeBase64(str)).replaceAll("\n", ""));
    }


    public static JSONObject getLowerCaseJSONObject(JSONObject oldObj) {

        JSONObject newObj = new JSONObject();

        for (String key : oldObj.keySet()) {
            newObj.put(key.toLowerCase(), oldObj.get(key));
        }

        return newObj;

    }

    public static String getUpperCase(String txt) {
        try {
            txt.toUpperCase();
            return txt.toUpperCase();
        } catch (Exception e) {
            return txt;
        }
    }

    public static String getStringNoLowerCase(JSONObject obj, String key, String defalutValue) {

        if (obj == null) {
            return defalutValue;
        }

        if (obj.containsKey(key) && !isEmpty(obj.getString(key))) {
            return obj.getString(key);
        }

        return defalutValue;

    }

    public static String getString(JSONObject obj, String key) {
        return getString(obj, key, "");
    }

    public static String getString(JSONObject obj, String key, String defalutValue) {

        if (obj == null) {
            return defalutValue;
        }

        JSONObject newObj = getLowerCaseJSONObject(obj);

        if (newObj.containsKey(key.toLowerCase()) && !isEmpty(newObj.getString(key.toLowerCase()))) {
            return newObj.getString(key.toLowerCase());
        }

        return defalutValue;

    }

    public static int getIntValue(JSONObject obj, String key) {
        return getIntValue(obj, key, 0);
    }

    public static int getIntValue(JSONObject obj, String key, int defalutValue) {

        try {
            if (obj == null) {
                return defalutValue;
            }
            JSONObject newObj = getLowerCaseJSONObject(obj);
            if (newObj.containsKey(key.toLowerCase())) {
                return newObj.getIntValue(key.toLowerCase());
            }
        } catch (Exception e) {
            return defalutValue;
        }

        return defalutValue;

    }


    public static float getFloatValue(JSONObject obj, String key, float defalutValue) {

        try {
            if (obj == null) {
                return defalutValue;
            }
            JSONObject newObj = getLowerCaseJSONObject(obj);
            if (newObj.containsKey(key.toLowerCase())) {
                return newObj.getFloatValue(key.toLowerCase());
            }
        } catch (Exception e) {
            return defalutValue;
        }

        return defalutValue;

    }

    public static float getFloatValue(JSONObject obj, String key) {
        return getFloatValue(obj, key, (float)0);

    }

    public static long getLongValue(JSONObject obj, String key, long defalutValue) {

        if (obj == null) {
            return defalutValue;
        }
        JSONObject newObj = getLowerCaseJSONObject(obj);
        if (newObj.containsKey(key.toLowerCase()) && !isEmpty(newObj.getString(key.toLowerCase()))) {
            if (!isInteger(newObj.getString(key.toLowerCase()))) {
                return defalutValue;
            }
            return newObj.getLongValue(key.toLowerCase());
        }

        return defalutValue;

    }

    public static boolean getBooleanValue(JSONObject obj, String key) {
        return getBooleanValue(obj, key, false);
    }

    public static boolean getBooleanValue(JSONObject obj, String key, boolean defalutValue) {

        if (obj == null) {
            return defalutValue;
        }
        JSONObject newObj = getLowerCaseJSONObject(obj);

        if (newObj.containsKey(key.toLowerCase()) && !isEmpty(newObj.getString(key.toLowerCase()))) {
            return newObj.getBooleanValue(key.toLowerCase());
        }

        return defalutValue;

    }


    public static JSONArray getJSONArray(JSONObject obj, String key, JSONArray defalutValue) {

        if (obj == null) {
            return defalutValue;
        }

        try {
            if (obj.containsKey(key) && !isEmpty(obj.getString(key))) {
                return obj.getJSONArray(key);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return defalutValue;
    }

    public static HashMap<String, String> getMap(JSONObject obj, String key) {

        if (obj == null) {
            return null;
        }

        JSONObject newObj = getLowerCaseJSONObject(obj);

        if (newObj.containsKey(key.toLowerCase())) {
            return newObj.getObject(key.toLowerCase(), new TypeReference<HashMap<String, String>>() {
            });
        }

        return null;

    }


    public static Map<String, String> sortMapByKey(Map<String, String> oriMap) {
        if (oriMap == null || oriMap.isEmpty()) {
            return null;
        }
        Map<String, String> sortedMap = new TreeMap<String, String>(new MapKeyComparator());
        sortedMap.putAll(oriMap);
        return sortedMap;
    }

    //去除UTf8bom  EF BB BF
    public static String UTF8BOM2UTF8(String soruce) {
        byte[] source = soruce.getBytes();
        int length = source.length;
        try {
            if (length > 3 && source[0] == (byte) 0xEF
                    && source[1] == (byte) 0xBB
                    && source[2] == (byte) 0xBF) {
                byte[] tmp = new byte[source.length - 3];

                for (int i = 3; i < source.length; i++) {
                    tmp[i - 3] = source[i];
                }

                return new String(tmp);
            }
        } catch (Exception e) {

        }
        return soruce;
    }


    public static String join(CharSequence delimiter, Iterable<? extends CharSequence> elements) {

        StringBuffer result = new StringBuffer();
        for (CharSequence cs : elements) {

            if (result.length() > 0) {
                result.append(delimiter);
            }
            result.append(cs);
        }
        return result.toString();
    }


    public static String getDefaultString(String srcStr, String defaultStr) {
        return isEmpty(srcStr) ? defaultStr : srcStr;
    }

    public static String getErrorTip(String srcStr) {
        return isEmpty(srcStr) ? Small.getContext().getString(R.string.error_msg_default) : srcStr;
    }


    public static boolean constainsIgnoreCase(String str1, String str2) {

        try {
            return str1.toLowerCase().contains(str2.toLowerCase());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * 校验IP地址格式
     */
    public static boolean ipVerify(String IpAddress) {
        if (IpAddress.length() < 7 || IpAddress.length() > 15 || "".equals(IpAddress)) {
            return false;
        }
        // 判断IP格式和范围
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

        Pattern pat = Pattern.compile(rexp);

        Matcher mat = pat.matcher(IpAddress);

        if (mat.find()) {

            String[] ips = IpAddress.split("\\.");
            if (ips.length != 4) {
                return false;
            }

            for (String item : ips) {
                if (Integer.parseInt(item) < 0 || Integer.parseInt(item) > 255) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static String FloatSaveOne(float value) {
        String res = new DecimalFormat("##0.0").format(value);
        if (res.endsWith("0"))
            return res.substring(0, res.length() - 2);
        return res;
    }

    /**
     * 判断是否是URL地址
     */
    public static boolean isURL(String str) {

        String regex = "^((https|http|ftp|rtsp|mms)?://)?(([0-9a-z_!~*‘().&=+$%-]+: )?[0-9a-z_!~*‘().&=+$%-]+@)?(([0-9]{1,3}\\.){3}[0-9]{1,3}|([0-9a-z_!~*‘()-]+\\.)*([0-9a-z][0-9a-z-]{0,61})?[0-9a-z]\\."
                + "[a-z]{2,6})(:[0-9]{1,5})?((/?)|"
                + "(/[0-9a-z_!~*‘().;?:@&=+$,%#-]+)+/?)$";

        String temp = str.toLowerCase();
        return temp.matches(regex);
    }

    public static boolean isURI(String uriStr) {

        if (uriStr.isEmpty()) {
            return false;
        }

        boolean flag = uriStr.startsWith("http://")
                || uriStr.startsWith("https://")
                || uriStr.startsWith("HTTP://")
                || uriStr.startsWith("HTTPS://");

        return flag && isURLInner(uriStr);

    }

    private static boolean isURLInner(String uriStr) {
        try {
            URL url = new URL(uriStr);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 將ERP url 轉成 https
     *
     * @param url
     * @return
     */
    public static String toHttps(String url) {
        if (isNotEmpty(url) && url.contains(".service.example")) {
            return url.replace("http://", "https://");
        }

        return url;
    }

    /**
     * 截取日期
     *
     * @param batchDate
     * @return
     */
    public static String getBatchDate(String batchDate) {
        if (!isEmpty(batchDate) && batchDate.contains(" "))
            batchDate = batchDate.substring(0, batchDate.indexOf(" "));
        if (!isEmpty(batchDate) && batchDate.contains(".")) {
            batchDate = batchDate.substring(0, batchDate.indexOf("."));
        }
        if (!isEmpty(batchDate) && batchDate.contains("/"))
            batchDate = batchDate.replaceAll("/", "-");
        return batchDate;
    }


    /**
     * 格式化日期
     *
     * @param batchDate
     * @return
     */
    public static String getBatchDateTime(String batchDate) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = format.parse(batchDate);
            format = new SimpleDateFormat("yyyyMMdd");
            batchDate = format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return batchDate;
    }


    /**
     * 判断String是否可以转换为float
     *
     * @param amt
     * @return
     */
    public static boolean isFloat(String amt) {
        if (isEmpty(amt)) return false;
        try {
            Float.parseFloat(amt);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean equalsIgnoreCase(String s1, String s2) {
        s1 = s1 == null ? "" : s1.toLowerCase();
        s2 = s2 == null ? "" : s2.toLowerCase();
        return s1.equals(s2);
    }

    /**
     * 判断指令码是否为山冠码
     *
     * @param sn
     * @return
     */
    public static boolean isShanGuanSN(String sn) {
        if (sn == null) return false;
        if (sn.length() > 13 && sn.length() < 19) {
            if (!sn.matches("^[0-9]*$")) {
                return false;
            }
            try {
                String item = sn.substring(0, 13);
                // 前6位为yyMMdd格式的日期
                String regex = "((\\d{2})(((0[13578]|1[02])(0[1-9]|[12][0-9]|3[01]))|((0[469]|11)(0[1-9]|[12][0-9]|30))|(02(0[1-9]|[1][0-9]|2[0-8])))|(((0[48]|[2468][048]|[13579][26]|00)0229)))";
                if (!item.substring(0, 6).matches(regex)) {
                    return false;
                }

                String eanCode = eanCode(item.substring(0, 12));
                if (eanCode.equals(item)) {
                    return true;
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * 处理山冠码
     *
     * @param sn           原码
     * @param snSuffixLen  箱序位数
     * @return SN
     */
    public static String dealShanGuanSN(String sn, int snSuffixLen) {
        if (StringUtil.isShanGuanSN(sn)) {
            String item = sn.substring(0, 13);
            StringBuilder snSuffix = new StringBuilder(sn.substring(13));
            int count = snSuffixLen - snSuffix.length();
            for (int i = 0; i < count; i++) snSuffix.insert(0, "0");
            sn = item + snSuffix;
        }
        return sn;
    }

    public static String eanCode(String checkCode) {
        int sum = 0, sum1 = 0;
        for (int i = 0; i < checkCode.length(); i += 2) {

            sum = sum + checkCode.charAt(i) - '0';

        }
        for (int i = 1; i < checkCode.length(); i += 2) {

            sum1 = sum1 + checkCode.charAt(i) - '0';

        }
        int item = (sum + sum1 * 3) % 10;
        item = (10 - item) % 10;
        checkCode = checkCode + item;
        return checkCode;
    }

    /**
     * 返回菜单名
     *
     * @param menuName
     * @return
     */
    public static String getMenuName(String menuName) {
        if (isEmpty(menuName)) {
            return menuName;
        }
        if (menuName.startsWith("@")) {
            menuName = menuName.substring(1);
        }

        return menuName;
    }


    public static String getHost(String uri) {
        String host = "";
        try {
            host = new URI(uri).getHost();

        } catch (Throwable t) {
            t.printStackTrace();
        }

        return host;
    }


    public static String getPathAndQuery(String uri) {
        String pathAndQuery = uri;
        try {
            URI url = new URI(uri);

            if (isEmpty(url.getQuery())) {
                pathAndQuery = url.getPath();
            } else {
                pathAndQuery = url.getPath() + "?" + url.getQuery();

            }
        } catch (Throwable t) {
            t.printStackTrace();

        }

        return pathAndQuery;


    }


    /**
     * 判断字符串是否JSONObject
     *
     * @return
     */
    public static boolean isJSONObject(String strJson) {
        try {
            JSONObject.parseObject(strJson);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    public static String getPath(String uri) {
        try {
            URI url = new URI(uri);

            return url.getPath();
        } catch (Throwable t) {
            t.printStackTrace();

        }

        return uri;


    }


    public static BigDecimal getBigDecimal(JSONObject obj, String key) {
        return getBigDecimal(obj, key, BigDecimal.ZERO);
    }

    private static BigDecimal getBigDecimal(JSONObject obj, String key, BigDecimal defalutValue) {
        try {
            if (obj == null) {
                return defalutValue;
            }
            JSONObject newObj = getLowerCaseJSONObject(obj);
            if (newObj.containsKey(key.toLowerCase())) {
                BigDecimal bigDecimal = newObj.getBigDecimal(key.toLowerCase());
                return bigDecimal == null ? BigDecimal.ZERO : newObj.getBigDecimal(key.toLowerCase());
            }
        } catch (Exception e) {
            return defalutValue;
        }

        return defalutValue;

    }


    /**
     * 格式化json
     *
     * @param jsonStr
     * @return
     */
    public static String prettyFormatJson(String jsonStr) {
        jsonStr = getJsonStr(jsonStr);
        byte[] bytes = jsonStr.getBytes();
        int size = bytes.length;
        if (size <= 4000) {
            return logContent(jsonStr);
        } else {
            StringBuilder sb = new StringBuilder();
            int offset = 0;
            while (offset < size) {
                int longLen = Math.min(size - offset, 4000);
                String part = new String(bytes, offset, longLen);
                sb.append(logContent(part));
                offset += 4000;
            }
            return sb.toString();
        }
    }

    public static String getJsonStr(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        try {
            if (msg.startsWith("0|"))
                msg = msg.replace("0|", "");
            msg = msg.trim();
            if (msg.startsWith("{")) {
                org.json.JSONObject jsonObject = new org.json.JSONObject(msg);
                msg = jsonObject.toString(2);
            } else if (msg.startsWith("[")) {
                org.json.JSONArray jsonArray = new org.json.JSONArray(msg);
                msg = jsonArray.toString(2);
            }
            return msg;
        } catch (Exception e) {
        }
        return "";
    }


    /**
     * 按行拆分，每行前加换行符
     *
     * @param content
     * @return
     */
    public static String logContent(String content) {
        String[] contents = content.split(System.getProperty("line.separator"));
        StringBuilder sb = new StringBuilder();
        for (String contentItem : contents) {
            sb.append("\n");
            sb.append(contentItem);
        }
        return sb.toString();
    }

    public static String removeLastComma(String str) {

        if (isEmpty(str)) {
            return "";
        }

        if (str.endsWith(",")) {
            return str.substring(0, str.lastIndexOf(","));
        }

        return str;
    }

    public static String removeLastDH(String str) {

        if (isEmpty(str)) {
            return "";
        }

        if (str.endsWith("、")) {
            return str.substring(0, str.lastIndexOf("、"));
        }

        return str;
    }


    /**
     * 复制内容到剪贴板
     */
    public static void copy2Clipboard(Context context, String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 设置内容到剪贴板
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
    }

    /**
     * 截取第一个空格之前的内容
     *
     * @param value
     * @return
     */
    public static String subStringSpace(String value) {
        if (value != null && value.contains(" ")) {
            return value.substring(0, value.indexOf(" "));
        }
        return value;
    }

    public static String bool2Number(boolean bool) {
        return bool ? "1" : "0";
    }

    public static String nullToEmpty(String val) {
        if (val == null) {
            val = "";
        }
        return val;
    }

}
