// Stand-in for the navigation engine (the served one clashes with the maps/location jars). There is
// no engine here: a listener added is told onInitNaviFailure(), a route request is refused (false)
// and its listeners are told onCalculateRouteFailure(), all on the main thread; there is never a
// path, guide list or traffic to read. The strategy constants take the values callers use
// (4 fastest, 2 shortest).
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMapNavi {
    public static final int DrivingDefault = 0;
    public static final int DrivingSaveMoney = 1;
    public static final int DrivingShortDistance = 2;
    public static final int DrivingFastestTime = 4;
    /** Error code handed to onCalculateRouteFailure: no navigation engine. */
    public static final int ERROR_NOT_AVAILABLE = -1;

    private static AMapNavi instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    /**
     * Each new listener is told onInitNaviFailure, where the AMap engine reports onInitNaviSuccess
     * once it initialises.
     */
    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onInitNaviFailure();
                }
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /**
     * Always false, with a posted failure; the AMap engine returns true once it starts a
     * calculation and reports onCalculateRouteSuccess when a route is found.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    listener.onCalculateRouteFailure(ERROR_NOT_AVAILABLE);
                }
            }
        });
        return false;
    }

    public AMapNaviPath getNaviPath() {
        return null;
    }

    public List<AMapNaviGuide> getNaviGuideList() {
        return Collections.emptyList();
    }

    public List<AMapTrafficStatus> getTrafficStatuses(int startPos, int distance) {
        return Collections.emptyList();
    }

    public boolean startNavi(int naviType) {
        return false;
    }

    public void stopNavi() {
    }

    public boolean startGPS() {
        return false;
    }

    public boolean stopGPS() {
        return true;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
