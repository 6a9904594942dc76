/*
 * Turns dp and sp values into pixels using the display metrics of the context's resources, and
 * reads the screen width in pixels. It also finds the centre of a box from its corner coordinates
 * and labels how long ago a clock time was. None of the methods keep state.
 */
package com.belroria.roadleader.utils;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

/**
 * Unit conversions and screen sizes, plus two helpers of the car-playback screens.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds a positive value to the nearest pixel: 10dp at
        // density 2.75 is 27.5 + 0.5, which gives 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int spTopx(float spValue, Context context) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font-size setting, so the same sp value gives more
        // pixels when system text is enlarged.
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The middle of the box spanned by its two corners.
     */
    public static LatLng getAreaCenter(LatLng northeast, LatLng southwest) {
        return new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
    }

    /**
     * How long ago a clock time "HH:mm:ss" of today was, as {number, unit}: e.g. {"3", "分钟前"}.
     * nowTime (same form) defaults to the current time, pattern to "HH:mm:ss".
     */
    public static String[] getDescX(String time, String nowTime, String pattern) {
        if (pattern == null) {
            pattern = "HH:mm:ss";
        }
        if (nowTime == null) {
            nowTime = new java.text.SimpleDateFormat(pattern, java.util.Locale.CHINA).format(new java.util.Date());
        }
        long seconds;
        try {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern, java.util.Locale.CHINA);
            // Both strings are parsed with the same pattern, so with the default "HH:mm:ss" they
            // share one base day and only the clock difference counts.
            seconds = (format.parse(nowTime).getTime() - format.parse(time).getTime()) / 1000;
        } catch (Exception e) {
            seconds = 0;
        }
        // A negative gap is shown as 0 seconds. For example, time "23:59:00" against now
        // "00:01:00" under the default pattern gives 0.
        if (seconds < 0) {
            seconds = 0;
        }
        // Each unit rounds down and hours never become days: 150 s gives {"2", "分钟前"}, and 7,300 s
        // gives {"2", "小时前"}.
        if (seconds < 60) {
            return new String[]{String.valueOf(seconds), "秒前"};
        } else if (seconds < 3600) {
            return new String[]{String.valueOf(seconds / 60), "分钟前"};
        }
        return new String[]{String.valueOf(seconds / 3600), "小时前"};
    }
}
