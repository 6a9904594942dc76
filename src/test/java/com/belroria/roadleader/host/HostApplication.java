package com.belroria.roadleader.host;

import com.belroria.roadleader.RoadApplication;

import java.io.File;

/**
 * The app's Application as the host starts it: Android always gives an installed app its native
 * library folder (ApplicationInfo.nativeLibraryDir), which Fresco's SoLoader reads; Robolectric
 * leaves it null, so the host sets it before the app's own onCreate runs.
 */
public class HostApplication extends RoadApplication {

    @Override
    public void onCreate() {
        File lib = new File(System.getProperty("java.io.tmpdir"), "app-lib");
        lib.mkdirs();
        getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        super.onCreate();
    }
}
