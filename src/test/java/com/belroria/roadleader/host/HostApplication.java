package com.belroria.roadleader.host;

import android.os.Environment;

import com.belroria.roadleader.RoadApplication;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The app's Application as the host starts it: Android always gives an installed app its native
 * library folder (ApplicationInfo.nativeLibraryDir), which Fresco's SoLoader reads; Robolectric
 * leaves it null, so the host sets it before the app's own onCreate runs. The device it boots has
 * its SD card mounted and pictures in its gallery (HostMediaStore).
 */
public class HostApplication extends RoadApplication {

    @Override
    public void onCreate() {
        File lib = new File(System.getProperty("java.io.tmpdir"), "app-lib");
        lib.mkdirs();
        getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        // the device's SD card (external storage) is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // and its gallery holds a few pictures
        HostMediaStore.boot(this);
        super.onCreate();
    }
}
