/*
 * Converts between server time strings, epoch seconds and milliseconds, and the Chinese date,
 * clock and duration texts shown on screens. Nearly every method goes through the private format
 * and parse helpers. Each call builds a fresh SimpleDateFormat with Locale.CHINA and the device's
 * default time zone, so no formatter instance is shared between calls. A parse failure, including
 * null input, becomes 0, which later formats as the epoch instant in the local zone; getHighTime
 * is the one method that lets a ParseException reach the caller.
 */
package com.belroria.roadleader.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration formats. Server times are "yyyy-MM-dd HH:mm:ss" strings or epoch values (the
 * method says whether seconds or milliseconds); unreadable strings count as 0.
 */
public class DateUtil {

    public static final String FORMAT_ALL = "yyyy-MM-dd HH:mm:ss";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because that field runs from 1 for Sunday to 7
     * for Saturday.
     */
    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * Any failure, such as null text or text that doesn't fit the pattern, returns 0, so a caller
     * cannot tell a bad string from the epoch itself.
     */
    private static long parse(String pattern, String time) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Now, in milliseconds. */
    public static long getNowTime() {
        return System.currentTimeMillis();
    }

    /** Now, in milliseconds. */
    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    public static Date getNow() {
        return new Date();
    }

    /** "yyyy-MM-dd HH:mm:ss" to milliseconds. */
    public static long getLong(String time) {
        return parse(FORMAT_ALL, time);
    }

    /** "yyyy-MM-dd HH:mm:ss" to a Date (the epoch when unreadable). */
    public static Date getDate(String time) {
        return new Date(getLong(time));
    }

    /** Epoch seconds to "yyyy-MM-dd HH:mm:ss". */
    public static String getString(long seconds) {
        return format(FORMAT_ALL, seconds * 1000);
    }

    /** Milliseconds to "yyyy-MM-dd HH:mm:ss". */
    public static String getStringByMills(long millis) {
        return format(FORMAT_ALL, millis);
    }

    /** Milliseconds to "yyyy-MM-dd HH:mm:ss", the form of list refresh times. */
    public static String getRefreshTime(long millis) {
        return format(FORMAT_ALL, millis);
    }

    /** Epoch seconds to "yyyy-MM-dd HH:mm". */
    public static String getDateToString(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds * 1000);
    }

    public static String getStringYMD(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** "yyyyMMdd", e.g. a birthday. */
    public static String getString_yyyyMMdd(Date date) {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(date);
    }

    /** "yyyy-MM-dd" to milliseconds. */
    public static long getLongFromYMD(String time) {
        return parse("yyyy-MM-dd", time);
    }

    /** Milliseconds to "yyyy-MM-dd". */
    public static String getYearMonthDay(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /** Milliseconds to "MM月dd日". */
    public static String getMonthAndDate(long millis) {
        return format("MM月dd日", millis);
    }

    /** Milliseconds to "MM-dd". */
    public static String getMonthAndDay(long millis) {
        return format("MM-dd", millis);
    }

    /** Milliseconds to "HH:mm". */
    public static String getHourMinute(long millis) {
        return format("HH:mm", millis);
    }

    /** Milliseconds to "MM-dd HH:mm". */
    public static String getDateHourMinute(long millis) {
        return format("MM-dd HH:mm", millis);
    }

    /** Milliseconds to "HH:mm". */
    public static String getStringHS(long millis) {
        return format("HH:mm", millis);
    }

    /** A start in milliseconds plus an offset in seconds, as "HH:mm". */
    public static String getHM(long startMillis, long offsetSeconds) {
        return format("HH:mm", startMillis + offsetSeconds * 1000);
    }

    /** A duration in seconds as "X小时Y分钟" or "Y分钟". */
    public static String getHM(float seconds) {
        // The cast truncates toward zero and leftover seconds are dropped: 3,725 s gives 62
        // minutes, shown as "1小时2分钟".
        int minutes = (int) (seconds / 60);
        if (minutes >= 60) {
            return (minutes / 60) + "小时" + (minutes % 60) + "分钟";
        }
        return minutes + "分钟";
    }

    /** A clock time "HH:mm:ss" to milliseconds on the same base, so such times compare. */
    public static long getLong_HSM(String time) {
        // With only a clock time in the pattern, the parse lands on the first day of the epoch in
        // the default zone, so results compare with each other but are not instants of today.
        return parse("HH:mm:ss", time);
    }

    /** The clock time "HH:mm:ss" moved back by the milliseconds. */
    public static String getMineLast(String time, long millis) {
        // The shifted value wraps around midnight: "00:00:30" moved back by 60,000 ms gives
        // "23:59:30".
        return format("HH:mm:ss", getLong_HSM(time) - millis);
    }

    /** The clock time "HH:mm:ss" moved on by the milliseconds. */
    public static String getMineNext(String time, long millis) {
        return format("HH:mm:ss", getLong_HSM(time) + millis);
    }

    /** Whole minutes in a number of seconds. */
    public static long getMinuteNum(long seconds) {
        return seconds / 60;
    }

    /**
     * The time from start to end, both "yyyy-MM-dd HH:mm:ss", as "X小时Y分钟"; a "-" leads when end
     * is before start.
     */
    public static String getCutTime(String end, String start) {
        // Leftover seconds are dropped toward zero before the sign is taken, so 90.5 minutes gives
        // "1小时30分钟" and -61 minutes gives "-1小时1分钟".
        long minutes = (getLong(end) - getLong(start)) / 60000;
        String sign = minutes < 0 ? "-" : "";
        minutes = Math.abs(minutes);
        return sign + (minutes / 60) + "小时" + (minutes % 60) + "分钟";
    }

    /** A date "yyyy-MM-dd HH:mm:ss" as "M月 星期X". */
    public static String getMonthWeek(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getLong(date));
        // Calendar.MONTH is zero-based, hence the +1; a Sunday in March gives "3月 星期日".
        return (calendar.get(Calendar.MONTH) + 1) + "月 " + WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** The day of the month of a date "yyyy-MM-dd HH:mm:ss". */
    public static int getDay(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getLong(date));
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * A chat time "yyyy-MM-dd HH:mm:ss": "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this
     * year, else "yyyy-MM-dd HH:mm".
     */
    public static String getChatFormatTime(String date) {
        long millis = getLong(date);
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        // Years are compared first, so the last day of one year, seen on the first day of the
        // next, gets the full-date form rather than "昨天".
        if (then.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
            return format("yyyy-MM-dd HH:mm", millis);
        }
        // A later time on the same day still gives 0 and shows "HH:mm". A day still ahead gives a
        // negative count and falls through to "MM-dd HH:mm".
        int days = today.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return format("HH:mm", millis);
        } else if (days == 1) {
            return "昨天 " + format("HH:mm", millis);
        }
        return format("MM-dd HH:mm", millis);
    }

    /**
     * A server time "yyyy-MM-dd HH:mm:ss" in the given format; type 0 is an update time and gets
     * "更新于" before it.
     */
    public static String getHighTime(SimpleDateFormat format, String time, int type) throws ParseException {
        // The string is read with FORMAT_ALL and written with the caller's pattern; any type other
        // than 0 returns the text with no prefix.
        String text = format.format(new SimpleDateFormat(FORMAT_ALL, Locale.CHINA).parse(time));
        return type == 0 ? "更新于" + text : text;
    }

    /** Player position in milliseconds as "mm:ss", or "HH:mm:ss" from an hour on. */
    public static String generateTime(long millis) {
        // Integer division truncates each unit. 3,725,400 ms is 3,725 s, which is 1 h, 2 min and 5
        // s, so "01:02:05"; 59,999 ms shows as "00:59".
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    /** A duration in seconds as "X小时Y分" or "Y分", the unit last. */
    public static String formatDownLoadVideoTime(int seconds) {
        // This is the same split as getHM(float), but from an int and with the shorter unit 分:
        // 7,260 s gives "2小时1分".
        int minutes = seconds / 60;
        if (minutes >= 60) {
            return (minutes / 60) + "小时" + (minutes % 60) + "分";
        }
        return minutes + "分";
    }

    /** An elapsed time in milliseconds as "X秒", "X分钟", "X小时" or "X天". */
    public static String formatChatTime(long millis) {
        // Each step rounds down and only the largest unit is shown. 90,000 ms is "1分钟", 90,000,000
        // ms (25 hours) is "1天", and a negative elapsed time shows "0秒".
        long seconds = Math.max(0, millis / 1000);
        if (seconds < 60) {
            return seconds + "秒";
        } else if (seconds < 3600) {
            return (seconds / 60) + "分钟";
        } else if (seconds < 86400) {
            return (seconds / 3600) + "小时";
        }
        return (seconds / 86400) + "天";
    }

    /** A duration in milliseconds as "X天Y小时", "X小时Y分钟" or "Y分钟". */
    public static String formatCarLocuStopTime(long millis) {
        // A day is 1,440 minutes, and in the day form the minutes under an hour are dropped: 1,530
        // minutes gives "1天1小时".
        long minutes = Math.max(0, millis / 60000);
        if (minutes >= 1440) {
            return (minutes / 1440) + "天" + (minutes % 1440 / 60) + "小时";
        } else if (minutes >= 60) {
            return (minutes / 60) + "小时" + (minutes % 60) + "分钟";
        }
        return minutes + "分钟";
    }
}
