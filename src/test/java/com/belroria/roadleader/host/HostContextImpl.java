/*
 * Replaces Robolectric's bindService while an app host runs. The host decides whether the service
 * is declared, and the binding happens later on the main looper. There the host first starts the
 * services the app started, then hands the connection the bound service's binder.
 */
package com.belroria.roadleader.host;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Binding as Android does it, for the host: a bound service of the app is made (once) and its own
 * binder handed to the connection. Robolectric alone hands a connection no binder.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        // Without a host, or for an intent with no component, Robolectric's own binding runs
        // unchanged.
        if (AppHost.host == null || intent.getComponent() == null) {
            return super.bindService(intent, connection, flags);
        }
        // An undeclared service is refused at once, and the caller gets false as on Android.
        if (!AppHost.host.declared(intent)) return false;
        // the service is made and bound on the main thread, whichever thread asks
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IBinder binder;
                // what the app started before it bound is started first, in that order
                AppHost.host.startServices();
                try {
                    binder = AppHost.host.service(intent).onBind(intent);
                } catch (Exception e) {
                    // on Android the service's own failure stops the service, not the app that binds it
                    System.out.println("! service " + intent.getComponent().getShortClassName() + " failed: " + e);
                    return;
                }
                connection.onServiceConnected(intent.getComponent(), binder);
            }
        });
        // True is returned before the connection is called; onServiceConnected only arrives once
        // the main looper runs the posted task.
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        // While a host runs, unbinding does nothing here.
        if (AppHost.host == null) {
            super.unbindService(connection);
        }
    }
}
