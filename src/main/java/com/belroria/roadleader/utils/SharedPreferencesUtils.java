/*
 * Stores and reads simple values in one private SharedPreferences file named by FILE_NAME. The
 * typed editor method or getter is chosen from the runtime class of the value or default passed
 * in. Only String, Integer, Boolean, Float and Long are handled; values of other classes are
 * neither written nor read. Every write is committed synchronously before the method returns.
 */
package com.belroria.roadleader.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_date";

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     *
     * @param context
     * @param key
     * @param object
     */

    public static void setParam(Context context, String key, Object object) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            // A null value is written as a null string, which SharedPreferences treats as removing
            // the key.
            if (object == null) {
                editor.putString(key, null);
            } else {
                // Matching on the simple class name means that a Double, for example, matches no
                // branch; the commit below still runs but stores nothing.
                String type = object.getClass().getSimpleName();
                if ("String".equals(type)) {
                    editor.putString(key, (String) object);
                } else if ("Integer".equals(type)) {
                    editor.putInt(key, (Integer) object);
                } else if ("Boolean".equals(type)) {
                    editor.putBoolean(key, (Boolean) object);
                } else if ("Float".equals(type)) {
                    editor.putFloat(key, (Float) object);
                } else if ("Long".equals(type)) {
                    editor.putLong(key, (Long) object);
                }
            }

            editor.commit();
        }
    }

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     *
     * @param context
     * @param key
     * @param object
     */
    public static void updateParam(Context context, String key, Object object) {
        if (context != null) {
            // There is no null branch here, so a null object throws NullPointerException when
            // getClass is called.
            String type = object.getClass().getSimpleName();
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if ("String".equals(type)) {
                String updateStr = (String) object;
                // Each branch commits on its own, so an unsupported type creates an editor and
                // writes nothing.
                editor.putString(key, updateStr).commit();
            } else if ("Integer".equals(type)) {
                int updateInt = (Integer) object;
                editor.putInt(key, updateInt).commit();
            } else if ("Boolean".equals(type)) {
                boolean updateBol = (Boolean) object;
                editor.putBoolean(key, updateBol).commit();
            } else if ("Float".equals(type)) {
                float updateFlo = (Float) object;
                editor.putFloat(key, updateFlo).commit();
            } else if ("Long".equals(type)) {
                Long updateLon = (Long) object;
                editor.putLong(key, updateLon).commit();
            }
        }
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     *
     * @param context
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        // A null context throws here, while the write methods do nothing on null.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if (defaultObject == null) {
            return sp.getString(key, null);
        } else {
            // The default decides both the getter and the return type: getParam(ctx, key, 0) calls
            // getInt and returns an Integer. If the key was stored as another type, the getter
            // throws ClassCastException.
            String type = defaultObject.getClass().getSimpleName();
            if ("String".equals(type)) {
                return sp.getString(key, (String) defaultObject);
            } else if ("Integer".equals(type)) {
                return sp.getInt(key, (Integer) defaultObject);
            } else if ("Boolean".equals(type)) {
                return sp.getBoolean(key, (Boolean) defaultObject);
            } else if ("Float".equals(type)) {
                return sp.getFloat(key, (Float) defaultObject);
            } else if ("Long".equals(type)) {
                return sp.getLong(key, (Long) defaultObject);
            }
        }

        // This is reached only when the default's class is none of the five supported types.
        return null;
    }

    /**
     * 清除所有数据
     *
     * @param context
     */
    public static void clear(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // This clears every key in this file only; other preference files are untouched.
            editor.clear();
            editor.commit();
        }
    }

    /**
     * 清除保存的数据
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.commit();
        }
    }

}
