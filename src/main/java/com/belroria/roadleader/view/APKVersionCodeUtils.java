/*
 * Asks PackageManager for this app's own package by its package name, with no flags, and returns
 * the versionName field of the result.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 当前应用的版本信息
 */
public class APKVersionCodeUtils {

    /**
     * 版本名，取不到时为空串
     */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
