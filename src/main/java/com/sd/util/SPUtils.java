/*
 * Reads and writes typed values in one private preferences file, looking the file up again on
 * every call so that any Context works. Writes use apply, which updates memory at once and saves
 * to disk in the background, so a get right after a put already sees the new value.
 */
package com.sd.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain typed settings of the app screens, in one preferences file.
 */
public class SPUtils {
    static final String FILE_NAME = "sp_config";

    /**
     * Every method goes through here, so all values share the one file named by FILE_NAME.
     */
    static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException, so each key must
     * keep one type across its puts and gets.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    /**
     * "" when nothing is stored.
     */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }
}
