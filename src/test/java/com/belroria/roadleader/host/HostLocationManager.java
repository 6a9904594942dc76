/*
 * Shadows LocationManager to feed GPS fixes. A GPS request schedules a task on the listener's
 * looper, which records a fix as the provider's last known location, hands it to the listener and
 * reposts itself a second later, for as long as the listener stays registered. GPS status
 * listeners are only kept in a set. Each fix stores the elapsed realtime in lastFix, which
 * HostApplication reads on the next start to keep the boot clock moving forward.
 */
package com.belroria.roadleader.host;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the device's GPS receiver: it has its fix when an app asks for the GPS provider's
 * updates, so the first reaches the listener's looper at once, ahead of what else waits there, then
 * one a second, at the host's position (-Dhost.location=lat,lng, by default 36.6666,117.0478).
 * The app's location SDK listens to GPS status the way apps of its time did (GpsStatus): the host's
 * device takes that listener, as Android does from apps that target 30 or lower (Robolectric refuses
 * it above API 30 whatever the target).
 */
@Implements(LocationManager.class)
public class HostLocationManager extends ShadowLocationManager {

    /** The device's clock (elapsed realtime) at the last fix it gave. */
    static long lastFix;

    private final Set<GpsStatus.Listener> gpsStatusListeners = new HashSet<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }

    @Implementation
    @Override
    protected void requestLocationUpdates(String provider, long minTime, float minDistance, final LocationListener listener, Looper looper) {
        // Super registers the listener in Robolectric's registry, which each run of the task below
        // checks.
        super.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
        if (!LocationManager.GPS_PROVIDER.equals(provider)) return;
        // With no looper given, fixes go to the main looper.
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                // Once the app removes its updates, the task returns without reposting, which ends
                // the one-a-second loop.
                if (!getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(listener)) return;
                Location fix = fix();
                setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
                listener.onLocationChanged(fix);
                handler.postDelayed(this, 1000);
            }
        });
    }

    private static Location fix() {
        // The property is read afresh for each fix as "lat,lng", so the default puts the fix at
        // latitude 36.6666, longitude 117.0478; spaces around either number are trimmed.
        String[] at = System.getProperty("host.location", "36.6666,117.0478").split(",");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(at[0].trim()));
        fix.setLongitude(Double.parseDouble(at[1].trim()));
        // a fix as a receiver gives it: from several satellites, in three dimensions
        fix.setAccuracy(5);
        fix.setAltitude(50);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        lastFix = SystemClock.elapsedRealtime();
        return fix;
    }
}
