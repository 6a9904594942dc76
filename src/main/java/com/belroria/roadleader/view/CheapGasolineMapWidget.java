/*
 * Places gas station entities as markers on an AMap map, keeps markers and entities in parallel
 * lists for removal, and fits the camera around a batch of stations. The constructor replaces the
 * map's info-window adapter and marker click listener. The info window lists every model of the
 * tapped station with its price. Unlike the price icon in CheapGasMapWidget, each icon here is a
 * fixed layout that shows no station data.
 */
package com.belroria.roadleader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class CheapGasolineMapWidget {

    private Context mContext;
    private AMap mMap;
    /**
     * Kept in step with mGasStationMarkers: index i in both lists belongs to the same station,
     * which removeGasStationMarker depends on.
     */
    private List<GasStationEntity> mGasStationEntities;
    private List<Marker> mGasStationMarkers;

    public CheapGasolineMapWidget(Context context, AMap amap) {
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
                // Returning null keeps the map's default info-window frame and makes the map call
                // getInfoContents for the inner view.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View contentView = LayoutInflater.from(mContext).inflate(R.layout.marker_gasoline_info_window, null, false);
                TextView vGasStationTitle = (TextView) contentView.findViewById(R.id.markerInfoWindow_gas_title);
                ImageView vGasStationImg = (ImageView) contentView.findViewById(R.id.markerInfoWindow_gas_img);

                GasStationEntity gasEntity = (GasStationEntity) marker.getObject();
                vGasStationTitle.setText(gasEntity.getShmc());
                Glide.with(mContext).load(gasEntity.getImg()).error(R.drawable.img_default).into(vGasStationImg);

                LinearLayout container = (LinearLayout) contentView.findViewById(R.id.markerInfoWindow_gasoline_container);
                // Adds one line per model as "name:price", e.g. model A at 7.1 shows "A:7.1"; an
                // empty model list leaves the container empty.
                for (GasStationEntity.ModelBean modelBean : gasEntity.getModel()) {
                    TextView tv = new TextView(mContext);
                    tv.setText(String.format("%1$s:%2$s", modelBean.getModelname(), modelBean.getPrice()));
                    container.addView(tv);
                }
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
     * Anchor (0.5, 1.0) puts the map position at the bottom centre of the icon; a non-numeric
     * latitude or longitude makes Double.valueOf throw, and no marker is added.
     */
    public void addGasStationMarker(GasStationEntity gasStationEntity) {
        if (!mGasStationEntities.contains(gasStationEntity)) {
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 1.0f)
                    .icon(BitmapDescriptorFactory.fromView(getGasMarkerView(gasStationEntity)))
                    .title(gasStationEntity.getShmc())
                    .snippet(gasStationEntity.getPtzk())
                    .position(new LatLng(Double.valueOf(gasStationEntity.getCurrent_latitude()),
                            Double.valueOf(gasStationEntity.getCurrent_longitude()))));
            // The info window reads the entity back from the marker, so it must be attached here.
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
     * Gives every station the same icon; the argument is not read.
     */
    private View getGasMarkerView(GasStationEntity gasStationEntity) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.marker_gasoline_station, null, false);
        return contentView;
    }
}
