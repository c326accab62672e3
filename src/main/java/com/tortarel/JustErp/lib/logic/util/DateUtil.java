/*
 * Formats, parses and compares dates with SimpleDateFormat and Calendar, building a new formatter
 * in each method. Most helpers use the device clock and the default time zone. getNowTimeCalendar
 * and setTimeDifference instead share the "timeDifference" setting in JustSP: setTimeDifference
 * writes it as local minus server milliseconds, and getNowTimeCalendar subtracts it to estimate
 * server time. Most parsing helpers report failure by returning a fallback such as the current
 * time, "", 0, false, null or "-1" rather than throwing.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * 功能描述：取现在时间，输入的str是日期的样式，例如：yyyy-MM-dd HH:mm:ss
     */
    public static String getNowTime(String str) {

        // The pattern letters decide the output; an invalid pattern makes the constructor throw
        // IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(str);
        Calendar cd = Calendar.getInstance();
        String strDate = sdf.format(cd.getTime());
        return strDate;
    }

    public static String getNextDay(String formatStr, int next) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        Date curDate = new Date();
        Calendar cdar = Calendar.getInstance();
        cdar.setTime(curDate);
        // Calendar.add rolls over months and years, and a negative next goes back: next = -1 gives
        // yesterday in formatStr.
        cdar.add(Calendar.DATE, next);
        String nextDay = sdf.format(cdar.getTime());
        return nextDay;
    }

    public static String getNextMonth(String formatStr, int next) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        Date curDate = new Date();
        Calendar cdar = Calendar.getInstance();
        cdar.setTime(curDate);
        // Adding months keeps the day of month where it can and clamps it otherwise, so day 31
        // plus one month into a 30-day month lands on day 30.
        cdar.add(Calendar.MONTH, next);
        String nextDay = sdf.format(cdar.getTime());
        return nextDay;
    }

    /**
     * 获取当前系统平台的时间
     *
     * @param con 上下文
     */
    public static Calendar getNowTimeCalendar(Context con) {
        // 判断缓存中是否存在时间的差值
        JustSP justSP = JustSP.getInstance();
        //设定时区
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        // The default zone was just set process-wide to GMT+8, so this calendar and every later
        // default-zone formatter or Calendar in the process use it.
        Calendar calendar = Calendar.getInstance();
        // 获取当前时间
        long curTime = calendar.getTimeInMillis();
        // With no stored difference, the device time is returned unchanged.
        if (!StringUtil.isEmpty(justSP.getJustSetting("timeDifference"))) {
            // 计算出当前时间与服务器时间的差值
            long timeDiff = Long.parseLong(justSP.getJustSetting("timeDifference"));
            // 计算出当前服务器时间
            curTime = curTime - timeDiff;
        }
        // Example: a device clock 5000 ms ahead of the server stored timeDifference 5000, so 5000
        // ms are subtracted to give server time.
        calendar.setTimeInMillis(curTime);
        return calendar;

    }

    /**
     * 以 HH:mm 格式化时间
     *
     * @param dt 要格式化的时间
     */
    public static String getNowTimeHM(Date dt) {
        String str = "HH:mm";
        // Uses the default zone; only the hour (00-23) and minute are kept.
        SimpleDateFormat sdf = new SimpleDateFormat(str);
        String makeTime = sdf.format(dt);
        return makeTime;
    }

    public static String getNowTimeStr() {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        String makeTime = sd.format(c.getTime());
        return makeTime;
    }

    /**
     * 返回当前日期
     */
    public static String getNowDateStr() {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        String makeTime = sd.format(c.getTime());
        return makeTime;
    }

    /**
     * 返回当前年月
     */
    public static String getNowYearAndMonth() {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM");
        Calendar c = Calendar.getInstance();
        String makeTime = sd.format(c.getTime());
        return makeTime;
    }

    /**
     * 获取本周第一天的日期
     */
    public static String getNowWeekDay() {
        Calendar c = Calendar.getInstance();
        // Moves to the locale's first day of the week within the current week, such as Sunday or
        // Monday depending on the default Locale; the time of day is kept.
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        String makeTime = sd.format(c.getTime());
        return makeTime;
    }

    /**
     * @param day 多少天
     */
    public static String getNowTimeStr(int day) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long nowtime = new Date().getTime();
        // The long literal makes the product long, so large day counts do not overflow int. day =
        // 2 adds 172800000 ms, and a negative day goes back.
        long newtime = nowtime + day * 86400000L;
        String makeTime = sd.format(new Date(newtime));
        return makeTime;
    }

    public static Date String2Date(String dataString) {
        // Empty input and unparsable input both yield the current time, so callers cannot tell
        // them from a real value.
        if (StringUtil.isEmpty(dataString)) {
            return new Date();
        }
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt;
        try {
            dt = sd.parse(dataString);
            return dt;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    /**
     * @param dataString yyyy-MM-dd HH:mm:ss 格式的时间
     * @return yyyy-MM-dd 格式的日期
     */
    public static String stringDate2String(String dataString) {
        // Only the date part survives; input not matching the full yyyy-MM-dd HH:mm:ss pattern
        // gives "".
        if (StringUtil.isEmpty(dataString)) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt = sdf.parse(dataString);
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
            String makeTime = sd.format(dt);
            return makeTime;
        } catch (ParseException e1) {
            return "";
        }
    }

    /**
     * @return date1>=date2 返回true 否则返回false
     */
    public static boolean compareDate(String date1, String date2) {
        // Both strings are parsed as yyyy-MM-dd; equal dates return true, and a parse error or
        // null input returns false.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            // Time of day is not in the pattern, so only calendar days are compared.
            if (dt1.getTime() >= dt2.getTime()) {
                return true;
            } else if (dt1.getTime() < dt2.getTime()) {
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 时间比较
     *
     * @return date1>=date2 返回true 否则返回false
     */
    public static boolean compareDate(String date1, String date2, String patton) {
        // Works like the two-argument version but with the caller's pattern, so finer units such
        // as hours take part in the comparison.
        DateFormat df = new SimpleDateFormat(patton);
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            if (dt1.getTime() >= dt2.getTime()) {
                return true;
            } else if (dt1.getTime() < dt2.getTime()) {
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 功能描述：日期相减，获取相差时间
     */
    public static long subDateLong(String format, String date1, String date2) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date d1;
        Date d2;
        try {
            d1 = sdf.parse(date1);
            d2 = sdf.parse(date2);

            // 毫秒ms
            long diff = d2.getTime() - d1.getTime();
            return diff;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Expects "year-month" text; a part that is not a number throws NumberFormatException, and
     * fewer than two parts throws ArrayIndexOutOfBoundsException.
     */
    public static int monthDiff(String date1, String date2) {
        String str1[] = date1.split("-");
        String str2[] = date2.split("-");
        @SuppressWarnings("deprecation")
        Date dt1 = new Date(Integer.valueOf(str1[0]), Integer.valueOf(str1[1]), 1);
        @SuppressWarnings("deprecation")
        Date dt2 = new Date(Integer.valueOf(str2[0]), Integer.valueOf(str2[1]), 1);
        // Adds 12 months per year apart to the month difference; the result is negative when date2
        // is earlier.
        int iyear = (dt2.getYear() - dt1.getYear()) * 12;
        int diff = iyear + (dt2.getMonth() - dt1.getMonth());
        return diff;
    }

    /**
     * 功能描述：日期相减，返回相差时间格式，不包括毫秒
     */
    public static String subDateString(String format, String date1, String date2) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date d1;
        Date d2;
        try {
            d1 = sdf.parse(date1);
            d2 = sdf.parse(date2);


            // 毫秒ms
            long diff = d2.getTime() - d1.getTime();

            // Splits the millisecond gap into whole days and the remaining hours, minutes and
            // seconds; leftover milliseconds are dropped.
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);


            // Example: a diff of 93784000 ms gives "01 天 02 小时 03 分 04 秒". A negative gap returns
            // "-1", and a parse error returns null.
            String res = "-1";
            if (diff >= 0) {
                res = "";
                // 天数
                String diffDay = "" + diffDays;
                // Only single-digit values get a leading zero, so 123 days print as "123 天".
                if (diffDay.length() == 1) {
                    res += "0" + diffDay + " 天 ";
                } else {
                    res += diffDay + " 天 ";
                }
                // 小时
                String diffHour = diffHours + "";
                if (diffHour.length() == 1) {
                    res += "0" + diffHour + " 小时 ";
                } else {
                    res += diffHour + " 小时 ";
                }
                // 分钟
                String diffMinuts = diffMinutes + "";
                if (diffMinuts.length() == 1) {
                    res += "0" + diffMinuts + " 分 ";
                } else {
                    res += diffMinuts + " 分 ";
                }
                // 秒
                String diffSecond = diffSeconds + "";
                if (diffSecond.length() == 1) {
                    res += "0" + diffSecond + " 秒";
                } else {
                    res += diffSecond + " 秒";
                }
            }
            return res;


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 功能描述：日期相减，返回相差时间格式，不包括毫秒
     */
    public static String subDateString(String format, String date1, String date2, long mletime) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date d1;
        Date d2;
        try {
            d1 = sdf.parse(date1);
            d2 = sdf.parse(date2);


// 毫秒ms
            long diff = (d2.getTime() - d1.getTime()) + mletime;

            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);


            // Uses the same output rules as the three-argument version: "-1" when the adjusted gap
            // is negative, and null on a parse error.
            String res = "-1";
            if (diff >= 0) {
                res = "";
// 天数
                String diffDay = "" + diffDays;
                if (diffDay.length() == 1) {
                    res += "0" + diffDay + " 天 ";
                } else {
                    res += diffDay + " 天 ";
                }
// 小时
                String diffHour = diffHours + "";
                if (diffHour.length() == 1) {
                    res += "0" + diffHour + " 小时 ";
                } else {
                    res += diffHour + " 小时 ";
                }
// 分钟
                String diffMinuts = diffMinutes + "";
                if (diffMinuts.length() == 1) {
                    res += "0" + diffMinuts + " 分 ";
                } else {
                    res += diffMinuts + " 分 ";
                }
// 秒
                String diffSecond = diffSeconds + "";
                if (diffSecond.length() == 1) {
                    res += "0" + diffSecond + " 秒";
                } else {
                    res += diffSecond + " 秒";
                }
            }
            return res;


        } catch (ParseException e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * @功能描述：将秒级时间戳转为日期字符串 可自定义格式
     * 如果formatStr为空，则默认SimpleDateFormat("yyyy-MM-dd HH:mm:ss")返回格式化时间字符串。
     * 如果如果formatStr不为空,按formatStr格式进行格式化字符串
     */
    public static String timeStamp2Date(String timestamp, String formats) {
        // The literal text "null" is treated like a missing value.
        if (timestamp == null || timestamp.isEmpty() || timestamp.equals("null")) {
            return "";
        }
        if (formats == null || formats.isEmpty()) {
            formats = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(formats);
        // Seconds become milliseconds by appending "000" to the text, so "12" becomes 12000 ms;
        // non-numeric text throws NumberFormatException.
        return sdf.format(new Date(Long.valueOf(timestamp + "000")));
    }

    /**
     * 将字符串转为时间戳
     */
    public static String date2TimeStamp(String data, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Division truncates, so milliseconds in the parsed time are dropped; any failure,
            // null input included, gives "".
            return String.valueOf(sdf.parse(data).getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static long dateStringToStamp(String time, String format) {
        // Locale.CHINA fixes month and day names for text patterns. An unparsable time leaves the
        // result at 0, which setTimeDifference treats as failure.
        SimpleDateFormat sdr = new SimpleDateFormat(format, Locale.CHINA);
        Date date;
        long times = 0L;
        try {
            date = sdr.parse(time);
            times = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * 获取当前 JAVA 时间戳
     */
    public static String timeStamp() {
        // Whole seconds since the epoch, truncated.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static int getDifferenceDayNum(Calendar d1, Calendar d2) {
        int day1 = d1.get(Calendar.DAY_OF_YEAR);
        int day2 = d2.get(Calendar.DAY_OF_YEAR);
        int year1 = d1.get(Calendar.YEAR);
        int year2 = d2.get(Calendar.YEAR);
        // Swapping and negating normalises the order, so the result is positive when d2 is later.
        if (year1 > year2) {
            return -getDifferenceDayNum(d2, d1);
        }
        if (year1 != year2)   //不同年
        {
            int timeDistance = 0;
            // Adds the length of each whole year from year1 up to but not including year2, using
            // the Gregorian leap rule (divisible by 4 but not 100, or divisible by 400).
            for (int i = year1; i < year2; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0)    //闰年
                {
                    timeDistance += 366;
                } else    //不是闰年
                {
                    timeDistance += 365;
                }
            }
            // Example: day 365 of a 365-day year to day 1 of the next year gives 365 + (1 - 365) =
            // 1.
            return timeDistance + (day2 - day1);
        } else    //同一年
        {
            // In the same year, the result is the day-of-year difference, printed to standard
            // output before it is returned; times of day are not compared.
            System.out.println("判断day2 - day1 : " + (day2 - day1));
            return day2 - day1;
        }
    }

    /**
     * 记录本地时间与服务器时间的差值
     */
    public static void setTimeDifference(Context con, String serverTime) {
        long systemTime;
        // An empty serverTime stores a difference of about zero, measured against the current
        // clock.
        if (!StringUtil.isEmpty(serverTime)) {
            // 将字符串转为时间戳
            systemTime = dateStringToStamp(serverTime, "yyyy/MM/dd HH:mm:ss");
            // 0 is dateStringToStamp's failure value, so an unparsable server time leaves any
            // earlier stored difference unchanged.
            if (systemTime == 0L) {
                return;
            }
        } else {
            systemTime = System.currentTimeMillis();
        }
        // 获取当前系统时间
        Calendar cd = Calendar.getInstance();
        long curTimes = cd.getTimeInMillis();
        // Positive when the device clock is ahead of the server; getNowTimeCalendar subtracts this
        // value.
        long timeDifference = curTimes - systemTime;
        // 作差
        JustSP justSP = JustSP.getInstance();
        justSP.addJustSetting("timeDifference", String.valueOf(timeDifference));
    }

    /*用指定格式格式化 date 后，返回该格式器的 Calendar
     * */
    public static Calendar date2Calendar(String format, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Formatting sets the formatter's calendar to the instant of date in the default zone; the
        // formatted text is discarded, and the pattern does not change the instant held.
        sdf.format(date);
        return sdf.getCalendar();
    }

    /*
    按 yyyy-MM-dd 解析字符串，解析失败返回 null
    */
    public static Date stringToDate(String dateStr) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The ParsePosition overload returns null instead of throwing on failure; text after a
        // valid yyyy-MM-dd prefix is ignored.
        Date strtodate = simpleDateFormat.parse(dateStr, pos);
        return strtodate;
    }
}
