/*
 * Reports whether the active network is connected, and whether that network is Wi-Fi, by asking
 * the ConnectivityManager. It also sizes voice-message bubbles by clip length, turning dp into
 * pixels with DensityUtil.dip2px; each method stands alone and keeps no state.
 */
package com.belroria.roadleader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

/**
 * Network state and the width of voice bubbles.
 */
public class CommonUtils {

    public static boolean hasNetWork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as having no active network, so the check returns
        // false instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Only the active network is tested, so this is false whenever another kind of connection
        // is the current one.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Widens a voice bubble with the clip's length in seconds: 70dp plus 4dp a second, at most
     * 200dp.
     */
    public static void setLayout(View view, int seconds, Context context) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        // Negative lengths count as 0, and the cap is reached at 33 seconds: 10 s gives 70 + 40 =
        // 110dp, while 40 s gives 230dp, which is cut to 200dp.
        params.width = DensityUtil.dip2px(context, Math.min(200, 70 + 4 * Math.max(0, seconds)));
        view.setLayoutParams(params);
    }
}
