/*
 * Places a marker for each gas station entity on an AMap map, keeps the markers and entities in
 * two parallel lists so each can be removed later, and fits the camera around a batch of stations.
 * The constructor installs one info-window adapter and one marker click listener on the map,
 * replacing any set before. Both read the entity stored on each marker with setObject. Adding a
 * station that is already held, as judged by its equals, does nothing.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.GasStationEntity;

import java.util.ArrayList;
import java.util.List;

public class CheapGasMapWidget {

    private Context mContext;
    private AMap mMap;
    /**
     * Kept in step with mGasStationMarkers: index i in both lists belongs to the same station,
     * which removeGasStationMarker depends on.
     */
    private List<GasStationEntity> mGasStationEntities;
    private List<Marker> mGasStationMarkers;

    public CheapGasMapWidget(Context context, AMap amap) {
        mContext = context;
        mMap = amap;
        mGasStationEntities = new ArrayList<>();
        mGasStationMarkers = new ArrayList<>();
        initMapInfoWindow();
    }

    private void initMapInfoWindow() {
        mMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View contentView = LayoutInflater.from(mContext).inflate(R.layout.marker_gas_info_window, null, false);
                TextView vGasStationTitle = (TextView) contentView.findViewById(R.id.markerInfoWindow_gas_title);
                TextView vGasStationDiscount = (TextView) contentView.findViewById(R.id.markerInfoWindow_gas_dicount);
                TextView vGasStationVipDiscount = (TextView) contentView.findViewById(R.id.markerInfoWindow_gas_vipDiscount);
                ImageView vGasStationImg = (ImageView) contentView.findViewById(R.id.markerInfoWindow_gas_img);

                // Every marker added here carries its entity, so this cast holds for markers this
                // widget made.
                GasStationEntity gasEntity = (GasStationEntity) marker.getObject();
                vGasStationTitle.setText(gasEntity.getShmc());
                vGasStationDiscount.setText(mContext.getResources().getString(R.string.markerInfoWindow_gasStation_discount, gasEntity.getPtzk()));
                vGasStationVipDiscount.setText(mContext.getResources().getString(R.string.markerInfoWindow_gasStation_vipDiscount, gasEntity.getHyzk()));
                Glide.with(mContext).load(gasEntity.getImg()).error(R.drawable.img_default).into(vGasStationImg);
                return contentView;
            }
        });

        mMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                } else {
                    marker.showInfoWindow();
                }
                // Returning true stops the map's own click handling, so each tap toggles the
                // window open or shut instead.
                return true;
            }
        });
    }


    /**
     * Coordinates are parsed with Double.valueOf, so a missing or non-numeric latitude or
     * longitude throws and no marker is added. Anchor (0.6, 0.9) puts the map position at 60%
     * across and 90% down the icon.
     */
    public void addGasStationMarker(GasStationEntity gasStationEntity) {
        if (!mGasStationEntities.contains(gasStationEntity)) {
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .anchor(0.6f, 0.9f)
                    .icon(BitmapDescriptorFactory.fromView(getGasMarkerView(gasStationEntity)))
                    .title(gasStationEntity.getShmc())
                    .snippet(gasStationEntity.getPtzk())
                    .position(new LatLng(Double.valueOf(gasStationEntity.getCurrent_latitude()),
                            Double.valueOf(gasStationEntity.getCurrent_longitude()))));
            marker.setObject(gasStationEntity);
            mGasStationMarkers.add(marker);
            mGasStationEntities.add(gasStationEntity);
        }
    }

    public void addAllGasStationMarker(List<GasStationEntity> gasStationEntities) {
        if (gasStationEntities != null && gasStationEntities.size() > 0) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (GasStationEntity gasStationEntity : gasStationEntities) {
                addGasStationMarker(gasStationEntity);
                boundsBuilder.include(new LatLng(Double.valueOf(gasStationEntity.getCurrent_latitude()),
                        Double.valueOf(gasStationEntity.getCurrent_longitude())));
            }
            // Fits every given station, including ones already shown before this call, with 200 px
            // of padding.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 200));
            // A single station makes bounds of one point, so the camera is then recentred on it
            // while keeping the zoom.
            if (gasStationEntities.size() == 1) {
                GasStationEntity gasStationEntity = gasStationEntities.get(0);
                mMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(Double.valueOf(gasStationEntity.getCurrent_latitude()),
                        Double.valueOf(gasStationEntity.getCurrent_longitude()))));
            }
        }
    }

    public void removeGasStationMarker(GasStationEntity gasStationEntity) {
        if (mGasStationEntities.contains(gasStationEntity)) {
            // The index is looked up before either list changes, so the marker found is the one
            // for this entity.
            Marker marker = mGasStationMarkers.get(mGasStationEntities.indexOf(gasStationEntity));
            marker.remove();
            mGasStationMarkers.remove(marker);
            mGasStationEntities.remove(gasStationEntity);
        }
    }

    public void removeAllGasStationMarker() {
        for (Marker marker : mGasStationMarkers) {
            marker.remove();
        }
        mGasStationMarkers.clear();
        mGasStationEntities.clear();
    }

    /**
     * Builds the icon view showing getXxjg(); fromView turns it into a bitmap, so later changes to
     * the view do not reach the marker.
     */
    private View getGasMarkerView(GasStationEntity gasStationEntity) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.marker_gas_station, null, false);
        TextView vGasStationPrice = (TextView) contentView.findViewById(R.id.marker_gasStation_price);
        vGasStationPrice.setText(gasStationEntity.getXxjg());
        return contentView;
    }
}
