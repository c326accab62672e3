/*
 * Static helpers that convert between date strings, Date and Calendar objects and epoch
 * timestamps, and that compute offsets and differences between dates. Every method builds its own
 * SimpleDateFormat per call, so no formatter is shared between threads. Most parse failures are
 * caught inside; depending on the method the result is null, an empty string, zero, false, the
 * current time or the input string unchanged. Most methods use the device's default time zone and
 * locale, and getNowTimeCalendar changes that default for the whole process.
 */
package com.tortarel.JustErp.common.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

    public DateUtil() {
    }

    /**
     * format is any SimpleDateFormat pattern; an invalid pattern throws IllegalArgumentException
     * here, uncaught.
     */
    public static String getNowTime(String format) {
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(format);
        Calendar c = Calendar.getInstance();
        return simpleTimeFormat.format(c.getTime());
    }


    /**
     * 通过时间字符串与格式串，获取Date对象
     *
     * @param strDate 日期字符串
     * @param pattern 日期格式
     * @return Date 日期
     */

    public static Date parse(String strDate, String pattern) {
        // When TextUtil.isEmpty reports the input empty the method returns null without parsing; a
        // parse failure below also yields null.
        if (TextUtil.isEmpty(strDate))
            return null;
        try {
            return new SimpleDateFormat(pattern).parse(strDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过时间与格式串，获取格式化的字符串
     *
     * @param date    日期
     * @param pattern 日期格式
     * @return String 字符串
     */

    public static String format(Date date, String pattern) {
        // A null date yields an empty string instead of throwing.
        return date != null ? new SimpleDateFormat(pattern).format(date) : "";
    }

    /**
     * @return String 类型的时间戳 1395892063
     */

    public static String timeStamp() {
        // Integer division drops the milliseconds, e.g. 1395892063999 ms gives "1395892063".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 把表示日期的字符串转换为日期类型
     *
     * @param dateString
     * @return
     */
    public static Date stringToDate(String dateString) {
        // The ParsePosition overload returns null instead of throwing, and it accepts trailing
        // text after a valid yyyy-MM-dd prefix, so a string with a time after the date parses to
        // that date's midnight.
        ParsePosition position = new ParsePosition(0);
        Date dateValue = new SimpleDateFormat("yyyy-MM-dd").parse(dateString, position);

        if (dateValue != null) {
            return dateValue;
        } else {
            return null;
        }
    }

    /**
     * 方法说明：取当前日期count天后的日期
     *
     * @param str   format;
     * @param count 增加的天数;
     * @return 格式化后的日期;
     */

    public static String getNextDay(String str, int count) {
        // Counts from the current moment, so the time of day is kept if the pattern prints it;
        // count may be negative to go backward.
        String nextDay = "";
        SimpleDateFormat sdf = new SimpleDateFormat(str);
        Date now = new Date();
        Calendar c = Calendar.getInstance();

        c.setTime(now);
        // 日期减 如果不够减会将月变动
        c.add(Calendar.DATE, count);

        nextDay = sdf.format(c.getTime());
        return nextDay;
    }

    /**
     * 方法说明：计算输入日期之后多少天
     *
     * @param date  输入的日期;
     * @param str   format;
     * @param count 增加的天数;
     * @return 格式化后的日期，解析失败时返回输入的日期;
     */

    public static String getNextDayAtInput(String date, String str, int count) {
        String nextDay = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(str);
            // The same pattern parses and formats, so the output keeps the input's shape; crossing
            // a month end rolls over, e.g. day 30 of a 31-day month plus 3 becomes day 2 of the
            // next month.
            Date nowDate = sdf.parse(date);
            Calendar c = Calendar.getInstance();
            c.setTime(nowDate);
            c.add(Calendar.DATE, count);

            nextDay = sdf.format(c.getTime());
        } catch (Throwable e) {
            e.printStackTrace();
            return date;
        }
        return nextDay;
    }


    /**
     * 方法说明：取count月后的日期
     *
     * @param str   format;
     * @param count 增加的月数;
     * @return 格式化后的日期;
     */

    public static String getNextMonth(String str, int count) {
        String nextMonth = "";
        SimpleDateFormat sdf = new SimpleDateFormat(str);
        Date now = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        // Adding months clamps the day to the target month's length, e.g. day 31 plus one month
        // into a 30-day month gives day 30.
        c.add(Calendar.MONTH, count);

        nextMonth = sdf.format(c.getTime());
        return nextMonth;
    }

    /**
     * 将时间改为HH:mm格式的时间
     *
     * @param date
     * @return
     */

    public static String getNowTimeHM(Date date) {
        String result = "";
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        result = sdf.format(date);
        return result;
    }

    public static String getNowTimeStr() {
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        Calendar c = Calendar.getInstance();
        return simpleTimeFormat.format(c.getTime());
    }

    /**
     * Takes milliseconds since the epoch, unlike the second-based strings of timeStamp and
     * timeStamp2Date; the year prints with two digits.
     */
    public static String getTimeStr(long timeStamp) {
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        Date nowDate = new Date(timeStamp);
        return simpleTimeFormat.format(nowDate);
    }

    public static String getTimeDayHourStr(long timeStamp) {
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        Date nowDate = new Date(timeStamp);
        return simpleTimeFormat.format(nowDate);
    }

    /**
     * 取得当前日期在形如2008-05-08格式
     *
     * @return 返回类型如2008-05-08
     */

    public static String getNowDateStr() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        return simpleDateFormat.format(c.getTime());
    }

    /**
     * 取得年月形如2008-05
     *
     * @return 返回类型如2008-05
     */

    public static String getNowYearAndMonth() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        Calendar c = Calendar.getInstance();
        return simpleDateFormat.format(c.getTime());
    }

    /**
     * 取得当周第一天的日期
     *
     * @return
     */

    public static String getNowWeekDay() {
        Calendar c = Calendar.getInstance();
        // Setting DAY_OF_WEEK to the locale's first weekday moves within the current week, so the
        // result is that week's first day under the default locale.
        int begin = c.getFirstDayOfWeek();
        c.set(Calendar.DAY_OF_WEEK, begin);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(c.getTime());
    }

    /**
     * 取得num天后的时间，形如2008-05-08 10:00格式
     *
     * @return 返回类型如2008-05-08 10:00
     */

    public static String getNowTimeStr(int num) {
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The 24L factor makes the product long before multiplying, so large day counts don't
        // overflow int.
        String curTime = sdf.format(new Date().getTime() + num * 24L * 60 * 60 * 1000);

        return curTime;
    }

    /**
     * 功能：时间字符串转成Date对象； 输入： String inputTime 输入时间字符串 输出： 无 返回：返回对应的Date对象
     */

    public static Date String2Date(String time) {
        // Empty input and unparsable input both fall back to the current time, never null.
        if (StringUtil.isEmpty(time)) {
            return new Date();
        }

        Date date;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            date = new Date();
            e.printStackTrace();
        }

        return date;
    }

    public static String stringDate2String(String time) {
        if (StringUtil.isEmpty(time)) {
            return "";
        }
        String date;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            // Keeps only the date part of a yyyy-MM-dd HH:mm:ss string; empty or unparsable input
            // gives an empty string.
            Date _date = sdf.parse(time);
            SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
            date = fm.format(_date);
        } catch (ParseException e) {
            return "";
        }

        return date;
    }

    /**
     * 方法说明：简单比较date1是否大于等于date2
     *
     * @param date1 字符型例:2008-08-01;
     * @param date2 字符型例2008-08-02;
     * @return 是则true 否则返回false;
     */

    public static boolean compareDate(String date1, String date2) {
        // True when date1 is the same day or later; a parse failure, including a null argument,
        // lands in the catch and returns false, same as date1 being earlier.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            if (dt1.getTime() >= dt2.getTime()) {
                return true;
            } else if (dt1.getTime() < dt2.getTime()) {
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * 方法说明：简单比较date1是否大于等于date2
     *
     * @param date1  字符型例:2008-08-01 10:00:00;
     * @param date2  字符型例2008-08-02 10:00:00;
     * @param format 日期转换格式
     * @return 是则true 否则返回false;
     */

    public static boolean compareDate(String date1, String date2, String format) {
        // Same rule as the two-argument form, with the pattern choosing the precision, e.g. with
        // seconds in the pattern, identical timestamps still compare true.
        DateFormat df = new SimpleDateFormat(format);
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            if (dt1.getTime() >= dt2.getTime()) {
                return true;
            } else if (dt1.getTime() < dt2.getTime()) {
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * 返回两个日期之间差毫秒数
     *
     * @param format     日期格式
     * @param oldDateStr 较早日期时间
     * @param newDateStr 较晚日期时间
     * @return long
     */

    public static long subDateLong(String format, String oldDateStr, String newDateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        Date old = null;
        Date newD = null;
        try {
            // Returns new minus old in milliseconds, negative when the order is reversed, and 0 on
            // a parse failure, just like equal inputs.
            old = sdf.parse(oldDateStr);
            newD = sdf.parse(newDateStr);
            date = old;

            long diff = newD.getTime() - date.getTime();
            return diff;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 描述：返回两个年月之间相差的月数。
     *
     * @param first 开始时间
     * @param last  结束时间
     */
    public static int monthDiff(String first, String last) {
        int iMonth;
        String[] d1;
        String[] d2;
        d1 = first.split("-");
        d2 = last.split("-");
        // Each input is split on "-" and needs at least year and month parts, or an index or
        // number exception is thrown. Both Date objects get the same offsets, so the result is the
        // year difference times 12 plus the month difference, e.g. "5-11" to "6-2" gives 12 + (2 -
        // 11) = 3.
        Date dat1 = new Date(Integer.valueOf(d1[0]), Integer.valueOf(d1[1]), 1);
        Date dat2 = new Date(Integer.valueOf(d2[0]), Integer.valueOf(d2[1]), 1);
        iMonth = (dat2.getYear() - dat1.getYear()) * 12 + dat2.getMonth() - dat1.getMonth();
        return iMonth;
    }

    public static String subDateString(String format, String oldDateStr, String newDateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        long nd = 1000 * 24 * 60 * 60; // 一天的毫秒数
        long nh = 1000 * 60 * 60; // 一小时的毫秒数
        long nm = 1000 * 60; // 一分钟的毫秒数
        long ns = 1000; // 一秒钟的毫秒数
        long diff; // 获得两个时间的毫秒时间差异
        long day = 0; // 计算差多少天
        long hour = 0; // 计算差多少小时
        long min = 0; // 计算差多少分钟
        long sec = 0; // 计算差多少秒
        Date date = null;
        Date old = null;
        Date newD = null;
        try {
            old = sdf.parse(oldDateStr);
            newD = sdf.parse(newDateStr);
            date = old;

            // Successive remainders split the difference, e.g. 90061000 ms gives 1 day, 1 h, 1
            // min, 1 s, printed "01 天 01 小时 01 分 01 秒"; each part is padded to two digits, but
            // days may run longer.
            diff = newD.getTime() - date.getTime();
            day = diff / nd;
            hour = diff % nd / nh;
            min = diff % nd % nh / nm;
            sec = diff % nd % nh % nm / ns;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        // New before old returns "-1" instead of text; a parse failure has already returned null.
        if (diff < 0) {
            return "-1";
        }
        String sDay = day + "";
        if (sDay.length() == 1) {
            sDay = "0" + sDay;
        }
        String sHour = hour + "";
        if (sHour.length() == 1) {
            sHour = "0" + sHour;
        }
        String sMin = min + "";
        if (sMin.length() == 1) {
            sMin = "0" + sMin;
        }

        String sSec = sec + "";
        if (sSec.length() == 1) {
            sSec = "0" + sSec;
        }

        return sDay + " 天 " + sHour + " 小时 " + sMin + " 分 " + sSec + " 秒";
    }

    public static String subDateString(String format, String oldDateStr, String newDateStr, long delLong) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        long nd = 1000 * 24 * 60 * 60; // 一天的毫秒数
        long nh = 1000 * 60 * 60; // 一小时的毫秒数
        long nm = 1000 * 60; // 一分钟的毫秒数
        long ns = 1000; // 一秒钟的毫秒数
        long diff; // 获得两个时间的毫秒时间差异
        long day = 0; // 计算差多少天
        long hour = 0; // 计算差多少小时
        long min = 0; // 计算差多少分钟
        long sec = 0; // 计算差多少秒
        Date date = null;
        Date old = null;
        Date newD = null;
        try {
            old = sdf.parse(oldDateStr);
            newD = sdf.parse(newDateStr);
            date = old;

            // delLong milliseconds are added before splitting, so a positive value lengthens the
            // interval and a negative one shortens it; the "-1" check then applies to the adjusted
            // total.
            diff = newD.getTime() - date.getTime() + delLong;
            day = diff / nd;
            hour = diff % nd / nh;
            min = diff % nd % nh / nm;
            sec = diff % nd % nh % nm / ns;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        if (diff < 0) {
            return "-1";
        }
        String sDay = day + "";
        if (sDay.length() == 1) {
            sDay = "0" + sDay;
        }
        String sHour = hour + "";
        if (sHour.length() == 1) {
            sHour = "0" + sHour;
        }
        String sMin = min + "";
        if (sMin.length() == 1) {
            sMin = "0" + sMin;
        }

        String sSec = sec + "";
        if (sSec.length() == 1) {
            sSec = "0" + sSec;
        }

        return sDay + " 天 " + sHour + " 小时 " + sMin + " 分 " + sSec + " 秒";
    }

    public static String timeStamp2Date(String seconds, String format) {
        // Null, empty or the literal text "null" give an empty string.
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }

        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending "000" turns epoch seconds into milliseconds as text, e.g. "1395892063" becomes
        // 1395892063000; non-numeric input throws NumberFormatException.
        return sdf.format(new Date(Long.valueOf(seconds + "000").longValue()));
    }

    public static String date2TimeStamp(String date_str, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Inverse of timeStamp2Date: dividing by 1000 truncates to whole seconds; any failure
            // yields an empty string.
            return String.valueOf(sdf.parse(date_str).getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 日期字符串转成时间戳
     *
     * @param dateString
     * @param pattern
     * @return
     */
    public static long dateStringToStamp(String dateString, String pattern) {
        long stamp = 0;
        // Locale.CHINA fixes how month or weekday text in the pattern is read; the result is in
        // milliseconds and 0 on parse failure, which equals the epoch itself.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            Date time = sdf.parse(dateString);
            stamp = time.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return stamp;
    }


    public static int getDifferenceDayNum(Calendar day1, Calendar day2) {

        int diff;
        // Returns day2 minus day1 in calendar days using only YEAR and DAY_OF_YEAR, so times of
        // day are ignored.
        int day1Year = day1.get(Calendar.DAY_OF_YEAR);
        int day2Year = day2.get(Calendar.DAY_OF_YEAR);

        int year1 = day1.get(Calendar.YEAR);
        int year2 = day2.get(Calendar.YEAR);
        if (year1 > year2) {
            // If day1's year is later, the arguments swap and the sign flips, so the loop below
            // always runs upward.
            return -getDifferenceDayNum(day2, day1);
        }
        if (year1 != year2)   //不同年
        {
            int timeDistance = 0;
            for (int i = year1; i < year2; i++) {
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                    timeDistance += 366;
                } else   //不是闰年
                {
                    timeDistance += 365;
                }
            }

            // Full year lengths from year1 to year2 - 1 use the Gregorian leap rule, then the
            // day-of-year difference is added, e.g. day 365 of a 365-day year to day 1 of the next
            // gives 365 + (1 - 365) = 1.
            diff = timeDistance + (day2Year - day1Year);

        } else //同一年
        {
            diff = day2Year - day1Year;
            System.out.println("判断day2 - day1 : " + diff);

        }
        return diff;
    }


    public static Calendar date2Calendar(String format, Date date) {
        SimpleDateFormat sdff = new SimpleDateFormat(format);
        String temp = sdff.format(date);
        // format sets the formatter's internal Calendar to date, which getCalendar returns, so the
        // result holds the full instant of date in the default zone whatever the pattern.
        return sdff.getCalendar();
    }


    //计算两个毫秒时间戳之间相差的秒数，保留两位小数
    public static String getTimeInterval(long from, long to) {
        //DecimalFormat是JDK里提供的格式化小数的类型。
        DecimalFormat df = new DecimalFormat("##0.00");
        // Seconds as a float with two decimals and at least one integer digit, e.g. 1234 ms gives
        // "1.23"; the separator follows the default locale.
        return df.format((to - from) / (float) 1000);
    }

    public static Calendar getNowTimeCalendar() {
        TimeZone tz = TimeZone.getTimeZone("GMT+8");
        // Sets the process-wide default time zone to GMT+8, which affects every later default-zone
        // formatter and Calendar, then returns a Calendar for now in that zone.
        TimeZone.setDefault(tz);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(cal.getTimeInMillis());

        return cal;
    }

    public static String transformFormatTime(String fromFormatStr, String toFormatStr, String timeStr) {
        try {
            SimpleDateFormat fromFormat = new SimpleDateFormat(fromFormatStr);
            SimpleDateFormat toFormat = new SimpleDateFormat(toFormatStr);
            // Parses with one pattern and reformats with the other, e.g. "yyyyMMdd" to
            // "yyyy-MM-dd"; on any failure the input comes back unchanged.
            return toFormat.format(fromFormat.parse(timeStr));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return timeStr;
    }

    public static String getAddStockTime(long pastSecond) {
        // The input splits by 60 into quotient and remainder: quotient 0 gives "<remainder>m", up
        // to 72 gives e.g. "2h5m" for 125, and above 72 gives ">3d".
        long pastHour = pastSecond / 60;
        long pastMinuter = pastSecond - pastHour * 60;

        if (pastHour > 72) {
            return ">3d";
        } else if (pastHour > 0) {
            return pastHour + "h" + pastMinuter + "m";
        }
        return pastMinuter + "m";
    }

    public static float getSecond(long milliSeconds){

        float tempSeconds = milliSeconds / 1000f;
        try {
            // Formatting with Locale.US keeps "." as the separator so Float.valueOf can parse it
            // back; %.1f rounds half up, e.g. 1250 ms gives 1.3, and a failure returns 0.
            String tempStr = String.format(Locale.US, "%.1f",tempSeconds);
            return Float.valueOf(tempStr);
        }catch (Throwable t){
            t.printStackTrace();
        }
        return 0;
    }
}
