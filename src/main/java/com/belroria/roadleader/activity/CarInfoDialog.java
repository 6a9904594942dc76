/*
 * Shows a full-screen activity with a map that cannot be moved or zoomed, above a horizontal card
 * list of vehicle records passed in the intent extra "list". onCreate sizes the window, builds the
 * views and map, then setMapData adds one speed-coloured marker per record, a polyline joining the
 * records in list order and an extra car marker at the last record, and fits the camera around all
 * points. When card scrolling stops, the summed horizontal scroll offset divided by the adapter's
 * item width picks an index. setItemSelect then enlarges that record's marker and shrinks the one
 * chosen before. Tapping the map or the ll_cont view closes the activity.
 */
package com.belroria.roadleader.activity;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.widget.recycleView.J_CardLinearSnapHelper;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.CarInfoAdapter;
import com.belroria.roadleader.entity.CarResEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.view.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CarInfoDialog extends Activity implements View.OnClickListener {
    private String TAG = CarInfoDialog.class.getSimpleName();
    private List<CarResEntity> resEntities;
    private MapView mapView;

    private AMap mMap;    //高德地图对象
    private RecyclerView recyclerView;//车辆信息
    private CarInfoAdapter adapter;
    /**
     * Index into markerList and resEntities of the marker currently drawn large; it only has
     * meaning once selectedMarker is non-null.
     */
    private int selectedMarkerIndex;
    private int lastPosition = -1;
    /**
     * Parallel to resEntities: markerList.get(i) is the marker for resEntities.get(i), and
     * setItemSelect depends on this order; it is built only in setMapData, so it stays null when
     * no list extra arrives.
     */
    private List<Marker> markerList;
    private Marker selectedMarker;
    /**
     * Side padding in pixels that centres a card taking 70% of the screen width, e.g. a 1080 px
     * screen gives (1080 - 756) / 2 = 162.
     */
    double left;
    private SimpleDraweeView iv_head;
    private TextView tv_address;
    private TextView tv_as;
    /**
     * Running sum of every dx reported by onScrolled, i.e. pixels scrolled horizontally since the
     * list was created.
     */
    private int mCurrentItemOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window size is set before the content is inflated so the layout is measured against a
        // full-screen window.
        initDialogWindow();
        setContentView(R.layout.fragment_car_info);
        initView();
        // MapView needs the activity's lifecycle calls forwarded to it; the matching onResume,
        // onPause, onDestroy and onSaveInstanceState overrides below do the rest.
        mapView.onCreate(savedInstanceState);
        resEntities = (List<CarResEntity>) getIntent().getSerializableExtra("list");
        // Without the extra no adapter is attached and no markers are drawn.
        if (resEntities != null) {
            adapter = new CarInfoAdapter(this, resEntities);
            recyclerView.setAdapter(adapter);
            setMapData();
        }

    }

    /**
     * Disables every gesture and on-map control so the map is a static picture; the only map
     * interaction left is the tap listener set in initView.
     */
    private void initMapView() {
        mMap = mapView.getMap();
        UiSettings uiSettings = mMap.getUiSettings();//实例化UiSettings类对象
        uiSettings.setScrollGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);
        uiSettings.setScaleControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
    }

    private void initView() {
        mapView = (MapView) findViewById(R.id.map);
        initMapView();
        findViewById(R.id.ll_cont).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        left = (RoadApplication.displayMetrics.widthPixels - RoadApplication.displayMetrics.widthPixels * 0.7) / 2;
        recyclerView.addItemDecoration(new SpacesItemDecoration(20, left, left));
        J_CardLinearSnapHelper mLinearSnapHelper = new J_CardLinearSnapHelper();
        mLinearSnapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Integer division floors the pixel offset into a card index, e.g. offset 1500
                    // with item width 600 gives card 2.
                    lastPosition = mCurrentItemOffset / adapter.getItemStdWidth();
                    setItemSelect(lastPosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dx is negative when scrolling back, so the sum tracks the net offset.
                mCurrentItemOffset += dx;
                LogUtils.d(TAG, "Recycler Log onScrolled:" + String.format("dx=%s, dy=%s, mScrolledX=%s", dx, dy, mCurrentItemOffset));

            }
        });
        iv_head = (SimpleDraweeView) findViewById(R.id.iv_head);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_as = (TextView) findViewById(R.id.tv_as);

        // A res: URI pointing at a bundled drawable; it stays visible only until setMapData
        // replaces it with the last record's image.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.video_test))
                .build();
        iv_head.setImageURI(uri);
        // Any tap on the map closes the screen without setting a result, unlike the ll_cont click,
        // which sets RESULT_OK first.
        mMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                finish();

            }
        });


    }

    /**
     * Zero decor padding plus MATCH_PARENT width and height make the window cover the whole screen
     * edge to edge.
     */
    private void initDialogWindow() {
        Window win = this.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
    }

    /**
     * Returns the scroll-derived card index plus one, e.g. offset 1300 with item width 600 gives
     * 2, so the result is 3.
     */
    public int getMiddlePosition() {
        int position = 0;
        LogUtils.d(TAG, "Recycler Log position:"+getScrollPosition());
        position = (getScrollPosition()) + 1;
        return position;
    }

    /**
     * Unlike the scroll listener, this asks the RecyclerView for its own current offset and
     * truncates the quotient toward zero.
     */
    private int getScrollPosition() {
        int position = 0;
        LogUtils.d(TAG, "Recycler Log offset:"+recyclerView.computeHorizontalScrollOffset()+"ItemWidth:"+adapter.getItemStdWidth());
        double offset = (double) recyclerView.computeHorizontalScrollOffset()/ adapter.getItemStdWidth();
        position = (int) offset;
        return position;
    }

    /**
     * 设置item 为选择状态
     */
    private void setItemSelect(int lastPosition) {
        // An index past the end is clamped to the last marker, e.g. 5 markers and index 7 select
        // index 4.
        if (lastPosition >= markerList.size()) {
            lastPosition = markerList.size() - 1;
        }
        Marker marker = markerList.get(lastPosition);
        CarResEntity currCarResEntity = resEntities.get(lastPosition);
        // A new large icon is built from the record's view, and setToTop draws it above
        // overlapping markers.
        marker.setIcon(BitmapDescriptorFactory.fromView(big(currCarResEntity)));
        marker.setToTop();
        // The old marker is shrunk only when a different card is chosen, so choosing the same
        // index again leaves it large.
        if (selectedMarker != null && lastPosition != selectedMarkerIndex) {
            selectedMarker.setIcon(BitmapDescriptorFactory.fromView(small(resEntities.get(selectedMarkerIndex))));
        }
        selectedMarkerIndex = lastPosition;
        selectedMarker = marker;
    }

    /**
     * 在地图上绘制车辆标记和轨迹线
     */
    private void setMapData() {

        // Every record position goes into the bounds builder so the final camera move shows them
        // all.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        PolylineOptions optLine = new PolylineOptions().width(5).zIndex(3)
                .geodesic(true)
                .color(Color.rgb(1, 106, 217));
        markerList = new ArrayList<>();
        for (int i = 0; i < resEntities.size(); i++) {
            CarResEntity carResEntity = resEntities.get(i);
            // An anchor of (0.5, 0.9) places the GPS point near the bottom centre of the icon; the
            // gps string is split on commas by GPSHelper.
            Marker marker = mMap.addMarker(new MarkerOptions().position(GPSHelper.getGPSLatLng(carResEntity.getGps(), ",")).anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.fromView(small(carResEntity))).draggable(false));
            marker.setClickable(false);
            builder.include(GPSHelper.getGPSLatLng(carResEntity.getGps(), ","));
            markerList.add(marker);
            optLine.add(GPSHelper.getGPSLatLng(carResEntity.getGps(), ","));
        }

        // The newest (last) record gets a second, centred car marker, and its address, speed with
        // a "KM/H" suffix and image URI fill the header views.
        if (resEntities.size() > 0) {
            View vw = LayoutInflater.from(this).inflate(R.layout.view_mark_car, null);
            ((ImageView) vw.findViewById(R.id.iv_car)).setImageResource(R.drawable.mk_car_sel);
            CarResEntity carResEntity = resEntities.get(resEntities.size() - 1);
            Marker marker = mMap.addMarker(new MarkerOptions().position(GPSHelper.getGPSLatLng(carResEntity.getGps(), ",")).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromView(vw)).draggable(false));
            marker.setClickable(false);
            tv_address.setText(carResEntity.getRs());
            tv_as.setText(carResEntity.getAs() + "KM/H");
            iv_head.setImageURI(Uri.parse(carResEntity.getTu()));
        }

        mMap.addPolyline(optLine);
        // Fits the camera to all points, passing 50, 50, 150 and 150 pixels of padding to
        // newLatLngBoundsRect.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 50, 50, 150, 150));
        // Starts with the first card selected so marker 0 is large, matching the list's starting
        // position.
        if (markerList.size() > 0) {
            setItemSelect(0);
        }
    }


    /**
     * Builds the selected-marker view: speeds under 10 read "<10", under 12 turn red, 12 to 23
     * yellow, otherwise green; e.g. 8 shows "<10" on red, 15 on yellow, 30 on green.
     */
    private View big(CarResEntity carResEntity) {
        View vw = LayoutInflater.from(this).inflate(R.layout.view_mark_traffic, null);
        vw.findViewById(R.id.layout_bg).setBackgroundResource(R.drawable.mk_bg_green);
        String speed = carResEntity.getAs() + "";
        if (carResEntity.getAs() < 10) {
            speed = "<10";
        }
        ((TextView) vw.findViewById(R.id.tv_is)).setText(speed);
        ((TextView) vw.findViewById(R.id.tv_is)).setTextSize(18);
        ((TextView) vw.findViewById(R.id.tv_km)).setTextSize(12);
        if (carResEntity.getAs() < 12) {
            vw.findViewById(R.id.layout_bg).setBackgroundResource(R.drawable.mk_bg_red);
        } else if (carResEntity.getAs() < 24) {
            vw.findViewById(R.id.layout_bg).setBackgroundResource(R.drawable.mk_bg_yellow);
        }

        return vw;
    }

    /**
     * Same text and colour rules as big, with smaller text (11 and 9 instead of 18 and 12); the
     * sizes are the only visual difference.
     */
    private View small(CarResEntity carResEntity) {
        View vw = LayoutInflater.from(this).inflate(R.layout.view_mark_traffic, null);
        vw.findViewById(R.id.layout_bg).setBackgroundResource(R.drawable.mk_bg_green);
        String speed = carResEntity.getAs() + "";
        if (carResEntity.getAs() < 10) {
            speed = "<10";
        }
        ((TextView) vw.findViewById(R.id.tv_is)).setText(speed);
        ((TextView) vw.findViewById(R.id.tv_is)).setTextSize(11);
        ((TextView) vw.findViewById(R.id.tv_km)).setTextSize(9);

        if (carResEntity.getAs() < 12) {
            vw.findViewById(R.id.layout_bg).setBackgroundResource(R.drawable.mk_bg_red);
        } else if (carResEntity.getAs() < 24) {
            vw.findViewById(R.id.layout_bg).setBackgroundResource(R.drawable.mk_bg_yellow);
        }

        return vw;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static Local.showTrafficDetail flag as this screen goes away.
        Local.showTrafficDetail = false;
        mapView.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cont:
                // RESULT_OK tells the caller the screen was closed through ll_cont rather than by
                // a map tap or back press.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }

    }
}
