/*
 * Shows toasts from string resources or from literal text. The showToast variants build their text
 * with StringUtils.getStringByKey from a resource id and format arguments, and they use the
 * default position. The text showStringToast variants and both showLongToast variants center the
 * toast, while showStringToast with a resource id does not.
 */
package com.belroria.roadleader.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, int toastTime, int stringId, Object... formatargs) {
        // toastTime is passed straight to Toast.makeText, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        Toast.makeText(context, StringUtils.getStringByKey(context, stringId, formatargs), toastTime).show();

    }
    public static void showToast(Context context, int stringId, Object... formatargs) {
        Toast.makeText(context, StringUtils.getStringByKey(context, stringId, formatargs), Toast.LENGTH_SHORT).show();

    }
    /**
     * @param context
     * @param toastTime
     * @param showstring
     */
    public static void showStringToast(Context context,int toastTime, String showstring) {
        Toast toast = Toast.makeText(context, showstring, toastTime);
        toast.setGravity(Gravity.CENTER, 0,0);
        toast.show();
    }

    public static void showStringToast(Context context,String showstring) {
        Toast toast = Toast.makeText(context, showstring, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showStringToast(Context context,int strId) {
        // Here the int is taken as a string resource id, not as a duration, and the toast keeps
        // the default position.
        Toast.makeText(context, context.getResources().getString(strId), Toast.LENGTH_SHORT).show();

    }

    public static void showLongToast(Context context,String showString){
        Toast toast = Toast.makeText(context, showString, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    public static void showLongToast(Context context,int strId) {
        Toast toast = Toast.makeText(context, context.getResources().getString(strId), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
