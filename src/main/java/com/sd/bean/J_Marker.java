/*
 * Wraps an AMap Marker and a SmoothMoveMarker with the Context they belong to. onPause stops and
 * then destroys the marker, and startMove animates the smooth-move marker along a trimmed list of
 * points.
 */
package com.sd.bean;

import android.content.Context;
import android.util.Pair;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;

import java.util.List;

public class J_Marker {
    SmoothMoveMarker mSmoothMoveMarker;
    Marker mMarker;
    Context mContext;
    LatLng mNowPosition;

    /**
     * Returns the object attached to the wrapped Marker, so mMarker must be set before this is
     * called.
     */
    public Object getTag() {
        return mMarker.getObject();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * stop runs before destroy so nothing acts on the marker after it is gone; onResume does not
     * recreate it.
     */
    public void onPause() {
        stop();
        mMarker.destroy();
    }

    public void onResume() {

    }

    public void stop() {
    }

    /**
     * Finds the path index nearest the first point, writes that point there, then animates from
     * that index to the end over a total duration of 40. points.set changes the caller's list, and
     * subList is a view backed by it.
     */
    void startMove(List<LatLng> points) {
        LatLng driveNaviEndPoint = points.get(0);
        Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(points, driveNaviEndPoint);
        points.set(pair.first, driveNaviEndPoint);
        List<LatLng> subList = points.subList(pair.first, points.size());
        mSmoothMoveMarker.setPoints(subList);
        mSmoothMoveMarker.setTotalDuration(40);
        mSmoothMoveMarker.startSmoothMove();
    }
}
