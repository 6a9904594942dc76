/*
 * Keeps its own copy of the items and redraws all markers from scratch whenever the items or the
 * zoom change. assignClusters removes the old markers, regroups the items with groupByDistance and
 * adds one marker per cluster. Each marker stores its Cluster as its object, so onMarkerClick can
 * find the items. Nothing here registers with the map, so the owner must forward camera-finish and
 * marker-click events. Subclasses can give a lone item its own icon through getSingleIconRes.
 */
package com.belroria.roadleader.utils.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the items on an AMap map into clusters: an item joins the first cluster whose centre is
 * closer than the cluster size (in screen pixels, turned into metres at the current zoom), else
 * starts its own. Each cluster is one marker; its object is the Cluster. Clusters are worked out
 * again when the zoom settles and when items come or go.
 */
public class ClusterOverlay {

    protected final AMap mAMap;
    protected final Context mContext;
    private final List<ClusterItem> mClusterItems;
    private List<Cluster> mClusters = new ArrayList<Cluster>();
    private final int mClusterSize;
    private double mClusterDistance;
    private ClusterClickListener mClusterClickListener;

    public ClusterOverlay(AMap amap, List<? extends ClusterItem> clusterItems, int clusterSize, Context context) {
        mAMap = amap;
        mContext = context;
        mClusterSize = clusterSize;
        // A copy, so later changes to the caller's list do not reach the overlay; a null list
        // starts empty.
        mClusterItems = clusterItems == null ? new ArrayList<ClusterItem>() : new ArrayList<ClusterItem>(clusterItems);
        // getScalePerPixel gives metres per screen pixel at the current zoom. For example, a size
        // of 100 px at 2.5 m/px groups items closer than 250 m.
        mClusterDistance = mAMap.getScalePerPixel() * mClusterSize;
        // Markers are drawn at once, before any click listener can be set.
        assignClusters();
    }

    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        mClusterClickListener = clusterClickListener;
    }

    public void addClusterItem(ClusterItem item) {
        mClusterItems.add(item);
        assignClusters();
    }

    public void removeClusterItem(ClusterItem item) {
        // Only a removal that actually happened triggers a redraw.
        if (mClusterItems.remove(item)) {
            assignClusters();
        }
    }

    /**
     * Left empty, so clusters stay as they are while the camera moves.
     */
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The distance is recomputed for the new zoom before regrouping. Zooming in shrinks it,
        // which splits clusters.
        mClusterDistance = mAMap.getScalePerPixel() * mClusterSize;
        assignClusters();
    }

    /**
     * Hands a cluster marker's items to the click listener.
     */
    public void onMarkerClick(Marker marker) {
        // Markers not made by this overlay carry other objects and are ignored.
        if (mClusterClickListener != null && marker.getObject() instanceof Cluster) {
            mClusterClickListener.onClick(marker, ((Cluster) marker.getObject()).getClusterItems());
        }
    }

    public void onDestroy() {
        removeMarkers();
        mClusters.clear();
        // The items are cleared too, so a later addClusterItem starts from an empty set.
        mClusterItems.clear();
    }

    /**
     * Puts each item into the first cluster whose centre is closer than distance metres, or into
     * a new cluster centred on it.
     */
    static List<Cluster> groupByDistance(List<ClusterItem> items, double distance) {
        List<Cluster> clusters = new ArrayList<Cluster>();
        // Grouping is first-fit and depends on item order. Each item is compared with every
        // existing cluster, so the work grows with items times clusters.
        for (ClusterItem item : items) {
            LatLng position = item.getPosition();
            // Items without a position are left out of every cluster.
            if (position == null) {
                continue;
            }
            Cluster target = null;
            for (Cluster cluster : clusters) {
                // With distance 250, items at 0 m, 200 m and 400 m along a line give the clusters
                // {0, 200} and {400}, because 400 m from the first centre is not under 250. A
                // distance of 0 gives every item its own cluster.
                if (AMapUtils.calculateLineDistance(position, cluster.getCenterLatLng()) < distance) {
                    target = cluster;
                    break;
                }
            }
            if (target == null) {
                target = new Cluster(position);
                clusters.add(target);
            }
            target.addClusterItem(item);
        }
        return clusters;
    }

    private void assignClusters() {
        // The old markers go first, so none is left on the map once the cluster list is replaced.
        removeMarkers();
        mClusters = groupByDistance(mClusterItems, mClusterDistance);
        for (Cluster cluster : mClusters) {
            MarkerOptions options = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(cluster.getCenterLatLng())
                    .icon(getBitmapDes(cluster));
            Marker marker = mAMap.addMarker(options);
            // The Cluster is stored on the marker so onMarkerClick can get back to its items.
            marker.setObject(cluster);
            cluster.setMarker(marker);
        }
    }

    private void removeMarkers() {
        for (Cluster cluster : mClusters) {
            if (cluster.getMarker() != null) {
                cluster.getMarker().remove();
                // The reference is dropped so a later removeMarkers does not remove the same
                // marker again.
                cluster.setMarker(null);
            }
        }
    }

    /**
     * The marker of one item; 0 draws the count badge.
     */
    protected int getSingleIconRes() {
        return 0;
    }

    /**
     * A cluster's marker: the single item's icon, else a round badge with the count.
     */
    protected BitmapDescriptor getBitmapDes(Cluster cluster) {
        int num = cluster.getClusterCount();
        // A lone item uses the subclass icon when one is given; every other cluster gets the count
        // badge.
        if (num == 1 && getSingleIconRes() != 0) {
            return BitmapDescriptorFactory.fromResource(getSingleIconRes());
        }
        TextView textView = new TextView(mContext);
        textView.setText(String.valueOf(num));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // 14 is in sp, the unit setTextSize uses by default.
        textView.setTextSize(14);
        // The badge is mClusterSize pixels across, and at least 1, so a zero size still gives a
        // drawable view.
        int size = Math.max(mClusterSize, 1);
        textView.setWidth(size);
        textView.setHeight(size);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // The fill colour is chosen by count: under 5, 5 to 9, or 10 and more.
        circle.setColor(num < 5 ? 0xcc3f8cf7 : num < 10 ? 0xccf7a23f : 0xccf73f3f);
        textView.setBackgroundDrawable(circle);
        return BitmapDescriptorFactory.fromView(textView);
    }
}
