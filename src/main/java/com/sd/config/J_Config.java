/*
 * Keeps app-wide settings in one eagerly created instance. init fills it from the Context: device
 * model, server base, screen size and density, a device id chosen by screen size class, and the
 * package version name. It then sets up the file and preference helpers. The session id is
 * mirrored in preferences under "sid": setSession writes it through, onCreate reads it back on a
 * restore, and getSession falls back to it. init must run first because those paths use
 * J_SharePreferenceUtil.
 */
package com.sd.config;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sd.util.J_FileUtils;
import com.sd.util.J_SharePreferenceUtil;

public class J_Config {
    /**
     * Created when the class loads, so get() never returns null, but the fields stay at their
     * defaults until init runs.
     */
    static J_Config config = new J_Config();
    Context mContext;
    String mSession = "";
    /**
     * Replaced by the package versionName in init; it stays "1.0" if the package lookup throws.
     */
    String mCV = "1.0";
    int mCS = 1;
    String mImei = "";
    String mUa = "";
    String mVersion = "";
    /**
     * Holds the raw size bits of screenLayout, not a mode chosen by this class.
     */
    int mMode;
    int mScreenHight;
    int mScreenWidth;
    String mServer = "";
    float mDensity;
    boolean mDebug = false;
    boolean mPrint = false;

    public static J_Config get() {
        return config;
    }

    public Context getContext() {
        return mContext;
    }

    public void init(Context context) {
        mContext = context;
        mUa = Build.MODEL;
        mServer = "http://app.example/rooodad/";
        mPrint = false;

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        mScreenHight = dm.heightPixels;
        mScreenWidth = dm.widthPixels;
        mDensity = dm.density;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
        // The mask keeps only the size bits: 1 small, 2 normal, 3 large, 4 xlarge, 0 undefined.
        int screen_size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // phones use the telephony device id, tablets the Android id
        switch (screen_size) {
            // Only NORMAL and XLARGE set mImei; every other size leaves it as "".
            case Configuration.SCREENLAYOUT_SIZE_NORMAL: {
                // Without READ_PHONE_STATE, getDeviceId would throw SecurityException, so the call
                // is skipped and mImei stays "".
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                    mImei = tm.getDeviceId();
            }
            break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                break;
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // Reads Settings.Secure.ANDROID_ID through the helper below, though only when
                    // the phone-state permission is granted.
                    mImei = getDeviceId(context);
                }
                break;
            default:
                break;
        }
        mMode = screen_size;
        PackageManager pM = context.getPackageManager();
        // The version name comes from the app's own package, so NameNotFoundException is only
        // logged.
        try {
            PackageInfo pi = pM.getPackageInfo(context.getPackageName(), 0);
            mCV = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The helpers are set up last, so preference access works only after init returns.
        J_FileUtils.init("belroria");
        J_SharePreferenceUtil.get().init(context);
    }

    /**
     * Writes the session under "sid"; any exception is printed and the in-memory value is kept.
     */
    public void onSaveInstanceState() {
        try {
            J_SharePreferenceUtil.get().set("sid", mSession);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored session only when a saved state exists, so a fresh start keeps mSession as
     * "".
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                mSession = (String) J_SharePreferenceUtil.get().get("sid", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    String getDeviceId(Context context) {
        String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return ANDROID_ID;
    }

    /**
     * Writes through at once, so a later restore or getSession fallback sees this value.
     */
    public void setSession(String session) {
        mSession = session;
        onSaveInstanceState();
    }

    public String getCV() {
        return mCV;
    }

    public int getCS() {
        return mCS;
    }

    public int getScreenHight() {
        return mScreenHight;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public float getDensity() {
        return mDensity;
    }

    public String getImei() {
        return mImei;
    }

    public String getUa() {
        return mUa;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getServer() {
        return mServer;
    }

    public boolean isPrint() {
        return mPrint;
    }

    public boolean isDebug() {
        return mDebug;
    }

    /**
     * Prefers the in-memory value; when it is empty it reads "sid" from preferences, and any
     * exception yields "". For example, after a restart with no restore, mSession is "" and the
     * stored value is returned.
     */
    public String getSession() {
        String session;
        try {
            if (TextUtils.isEmpty(mSession))
                session = (String) J_SharePreferenceUtil.get().get("sid", "");
            else
                session = mSession;
        } catch (Exception e) {
            e.printStackTrace();
            session = "";
        }
        return session;
    }
}
