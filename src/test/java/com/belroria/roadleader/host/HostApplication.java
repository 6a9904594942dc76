/*
 * Prepares the host device before the app's own start-up. It gives the app a native library
 * folder, moves the boot clock past every earlier fix, mounts external storage, fills the gallery
 * and installs the picker. It also drops the event bus left by an earlier test, and only then
 * calls the app's onCreate, so the app starts on a device already in this state.
 */
package com.belroria.roadleader.host;

import android.os.Environment;

import com.belroria.roadleader.RoadApplication;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The app's Application as the host starts it: Android always gives an installed app its native
 * library folder (ApplicationInfo.nativeLibraryDir), which Fresco's SoLoader reads; Robolectric
 * leaves it null, so the host sets it before the app's own onCreate runs. The device it boots has
 * its SD card mounted and pictures in its gallery (HostMediaStore).
 */
public class HostApplication extends RoadApplication {

    @Override
    public void onCreate() {
        // The folder sits in the JVM's temp directory under a fixed name, so every start reuses
        // it; mkdirs does nothing when it already exists.
        File lib = new File(System.getProperty("java.io.tmpdir"), "app-lib");
        lib.mkdirs();
        getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
        // the device was booted a while before the app starts, and its clock (time since boot, by
        // which the location SDK spaces and keeps its fixes) never runs back from one start of the
        // app to the next; Robolectric starts it at 0.1 s with each test
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10).plusMillis(HostLocationManager.lastFix));
        // the device's SD card (external storage) is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // and its gallery holds a few pictures, which its picker hands on
        HostMediaStore.boot(this);
        HostPhoneApps.boot(this);
        // each start of the app is a process of its own, so its event bus is new too (a bus kept from a test before
        // posts to that test's main thread, and one event left there stops all later ones)
        try {
            // Clearing the static default instance makes the next EventBus.getDefault() build a
            // fresh bus.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
