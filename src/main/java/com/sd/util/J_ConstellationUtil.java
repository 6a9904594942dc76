/*
 * Splits the date text, reads the month and the day, and picks the sign from two parallel tables.
 */
package com.sd.util;

/**
 * The star sign of a birthday given as yyyy-MM-dd.
 */
public class J_ConstellationUtil {
    /**
     * Index m holds the sign that begins partway through month m (with 0 as the Capricorn before
     * January 20), so Capricorn appears at both ends.
     */
    static final String[] NAMES = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /**
     * The day of each month on which its second sign begins (January 20 is Aquarius).
     */
    static final int[] FIRST_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * "" when the text is not a date.
     */
    public static String calculateConstellation(String time) {
        try {
            // Only the second and third parts are read; the year is never checked.
            String[] parts = time.split("-");
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            // January 19: 19 < 20 gives NAMES[0]. January 20 gives NAMES[1]. December 25: 25 >= 22
            // gives NAMES[12]. Month 13, a missing part or null text throws and ends up as "".
            return NAMES[day < FIRST_DAYS[month - 1] ? month - 1 : month];
        } catch (RuntimeException e) {
            return "";
        }
    }
}
