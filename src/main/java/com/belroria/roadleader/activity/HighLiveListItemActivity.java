/*
 * Shows the live cameras of one highway on an AMap map, using the road code and name taken from
 * the starting intent. Two requests are started in initView, and their results come back as
 * EventBus events on the main thread: 10227 carries the road's points, and 1060 carries the nearby
 * stream list. showItemMarkers pairs points with streams by equal coordinate strings and draws one
 * marker per pair; tapping a marker opens RoadLiveActivity at that stream. The camera-type popup
 * redraws the map with a filtered subset of the held points. The map view gets each lifecycle
 * callback forwarded from this activity.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.HighSpeedAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CityCamEntity;
import com.belroria.roadleader.entity.HighLiveItemEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.GetHighLiveItemNet;
import com.belroria.roadleader.net.StreamListNet;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.map.HighClusterOverlay;
import com.belroria.roadleader.view.HighLogoView;
import com.belroria.roadleader.view.StatusBar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HighLiveListItemActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = HighLiveListItemActivity.class.getSimpleName();
    private RelativeLayout rl_high_logo;
    private TextureMapView mapView;
    private Context context;
    private TextView tv_title;
    private TextView tv_camera;
    private HighClusterOverlay mClusterOverlay;
    private AMap aMap;
    private boolean isSelect = false;
    /**
     * Rebuilt from scratch on every draw and holds only the markers of the current filter;
     * emptiness decides whether the camera is fitted.
     */
    private List<Marker> markersStream;
    /**
     * Stream list from event 1060; each marker stores an index into this list, so it must not
     * change between drawing and a marker tap.
     */
    private ArrayList<CityCamEntity> streamList;

    private String code;
    private String name;
    private HighLiveItemEntity highLiveItemEntity;
    private ListPopupWindow listPopupWindow;
    /**
     * Popup labels; the item handler matches them by the substrings for all, highway, service area
     * and toll station, so changed texts must keep those substrings.
     */
    private List<String> highListItem = new ArrayList<>();
    /**
     * Full point list from event 10227; the filters always build their subsets from it and never
     * replace it.
     */
    private List<HighLiveItemEntity.HighLiveItem> itemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        setContentView(R.layout.activity_high_list_item);
        EventBus.getDefault().register(this);
        context = this;

        code = getIntent().getStringExtra("code");
        name = getIntent().getStringExtra("name");
        initView();
        initData();
        // The map view must receive onCreate with the saved state, just as it later gets onResume,
        // onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
    }

    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        rl_high_logo = (RelativeLayout) findViewById(R.id.rl_high_logo);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_camera = (TextView) findViewById(R.id.tv_camera);

        mapView = (TextureMapView) findViewById(R.id.map);
        // The field is always null on the first call, so the map is taken from the view here.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        // The point list (event 10227) and the stream list (event 1060) arrive separately; markers
        // are drawn when 1060 arrives, and again when 10227 arrives after the streams are held.
        new GetHighLiveItemNet(code).execute(true);
        // The stream request below runs only when a located city position exists; without it no
        // 1060 event arrives and no marker is ever drawn.
        LatLng latLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();

        if (streamList == null && latLng != null) {
            // The position is sent as a "latitude,longitude" string.
            new StreamListNet(RoadApplication.getInstance().mUser.getUid(), latLng.latitude + "," + latLng.longitude).execute(true);
        }

        highListItem.add("全部摄像头");
        highListItem.add("高速路摄像头");
        highListItem.add("服务区摄像头");
        highListItem.add("收费站摄像头");
        tv_camera.setOnClickListener(this);
    }

    public void initData() {
        // The second argument is true whenever the code contains "G".
        View view = HighLogoView.getView(context, code.contains("G"), code, name);
        rl_high_logo.addView(view);
        // The title is the code followed directly by the name, with no separator.
        tv_title.setText(code + name);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_camera:
                initPopWindow();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(BaseEvent baseEvent) {
        // Event 10227 stores the points; if it arrives after event 1060, the markers are redrawn
        // with the new points.
        if (baseEvent.getEventId() == 10227) {
            highLiveItemEntity = (HighLiveItemEntity) baseEvent.getObject();
            itemList = highLiveItemEntity.getList();
            if (streamList != null) {
                showItemMarkers(itemList);
            }
        }
        if (baseEvent.getEventId() == 10228) {

        }
        if (baseEvent.getEventId() == 1060) {
            streamList = (ArrayList<CityCamEntity>) baseEvent.getObject();
            // itemList may still be null here if 1060 comes first; showItemMarkers then only
            // clears the map, and the later 10227 event draws the markers.
            showItemMarkers(itemList);
        }
    }

    public void showItemMarkers(List<HighLiveItemEntity.HighLiveItem> list) {

        // Clearing first makes each filter choice replace the previous markers instead of adding
        // to them.
        aMap.clear();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // With no points or no streams, nothing is drawn, but the click listener and cluster
        // overlay below are still set.
        if (list != null && list.size() > 0 && streamList != null) {

            markersStream = new ArrayList<>();
            //创建marker
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < streamList.size(); j++) {
                    // A point and a stream match when their coordinate strings are exactly equal;
                    // one point yields several markers if several streams share its coordinate.
                    if (list.get(i).getG().equals(streamList.get(j).getG())) {

                        View vw = LayoutInflater.from(context).inflate(R.layout.view_mark_high_item, null);
                        if (list.get(i).getCn().contains(list.get(i).getRc()) && list.get(i).getCn().contains(list.get(i).getRn())) {
                            // The label keeps the text after the first rc and then after the first
                            // rn in cn. For example, cn "G2京沪K100" with rc "G2" and rn "京沪" gives
                            // "K100". If either one ends cn, the label is empty; if rn is not
                            // found after rc, the text after rc is kept.
                            String tvMark = textAfter(textAfter(list.get(i).getCn(), list.get(i).getRc()), list.get(i).getRn());
                            ((TextView) vw.findViewById(R.id.tv_mark)).setText(tvMark);
                        } else if (list.get(i).getCn().contains(list.get(i).getRc())) {
                            // Only rc is found in cn, so the label is the segment that textAfter
                            // takes after rc.
                            String tvMark = textAfter(list.get(i).getCn(), list.get(i).getRc());
                            ((TextView) vw.findViewById(R.id.tv_mark)).setText(tvMark);
                        } else {
                            ((TextView) vw.findViewById(R.id.tv_mark)).setText(list.get(i).getCn());
                        }

                        // Icons are picked in this order: live when cn contains rc, then service
                        // area, then toll station; otherwise the layout's own image stays.
                        if (list.get(i).getCn().contains(list.get(i).getRc())) {
                            ((ImageView) vw.findViewById(R.id.iv_mark)).setImageResource(R.drawable.high_mk_live);
                        } else if (list.get(i).getCn().contains("服务区")) {
                            ((ImageView) vw.findViewById(R.id.iv_mark)).setImageResource(R.drawable.high_mk_service_area);
                        } else if (list.get(i).getCn().contains("收费站")) {
                            ((ImageView) vw.findViewById(R.id.iv_mark)).setImageResource(R.drawable.high_mk_toll_station);
                        }
                        LatLng latLng = GPSHelper.getGPSLatLng(list.get(i).getG(), ",");
                        // The anchor puts the point at the horizontal centre and 90% of the way
                        // down the marker view.
                        Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.fromView(vw)));
                        // The stream index j, not the point index, is stored so the tap opens the
                        // matching stream.
                        marker.setObject(j);
                        markersStream.add(marker);
                        builder.include(latLng);

                    }
                }
            }
            // The camera is fitted only when at least one coordinate matched; the 200 is the
            // padding in pixels around the fitted bounds.
            if (!markersStream.isEmpty()) {
                aMap.animateCamera(CameraUpdateFactory
                        .newLatLngBounds(builder.build(), 200));
            }
        }
        // The listener is set again on each draw; markers without a stored object are ignored.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.getObject() != null) {
                    isSelect = true;
                    int position = (Integer) marker.getObject();

                    Intent intent = new Intent(context, RoadLiveActivity.class);
                    intent.putExtra("list", streamList);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
                // Returning false keeps the map's default marker handling after the activity is
                // started.
                return false;
            }
        });

        // A new overlay is built on every draw, with 35 dp converted to pixels for the current
        // screen density.
        mClusterOverlay = new HighClusterOverlay(aMap,
                DensityUtil.dip2px(context, 35f), context);
    }

    /**
     * Returns the piece between the first and second match of sep, not everything after the first;
     * for example, "G2K1G2K2" with "G2" gives "K1". split treats sep as a regular expression, and
     * the limit of -1 keeps a trailing empty piece, so a sep at the end of text gives "". If sep
     * is absent, text comes back unchanged.
     */
    private static String textAfter(String text, String sep) {
        String[] parts = text.split(sep, -1);
        return parts.length > 1 ? parts[1] : text;
    }

    private void initPopWindow() {
        // The popup and its adapter are created again on every tap of the camera label.
        listPopupWindow = new ListPopupWindow(context);
        listPopupWindow.setAdapter(new HighSpeedAdapter(highListItem, context));
        listPopupWindow.setWidth(DensityUtil.dip2px(context, 150f));
        listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String camera = highListItem.get(position);
                // With no points held, the map is left as it is, but the popup still closes and
                // the label still changes.
                if (itemList != null && itemList.size() > 0) {
                    if (camera.contains("全部")) {
                        showItemMarkers(itemList);
                    } else if (camera.contains("高速路")) {
                        List<HighLiveItemEntity.HighLiveItem> list = new ArrayList<>();
                        for (int i = 0; i < itemList.size(); i++) {
                            // Same test that picks the live icon: the point's cn contains its rc.
                            if (itemList.get(i).getCn().contains(itemList.get(i).getRc())) {
                                list.add(itemList.get(i));
                            }
                        }
                        showItemMarkers(list);
                    } else if (camera.contains("服务区")) {
                        List<HighLiveItemEntity.HighLiveItem> list = new ArrayList<>();
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).getCn().contains("服务区")) {
                                list.add(itemList.get(i));
                            }
                        }
                        showItemMarkers(list);
                    } else if (camera.contains("收费站")) {
                        List<HighLiveItemEntity.HighLiveItem> list = new ArrayList<>();
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).getCn().contains("收费站")) {
                                list.add(itemList.get(i));
                            }
                        }
                        showItemMarkers(list);
                    }
                }
                listPopupWindow.dismiss();
                tv_camera.setText(camera);

            }
        });

        listPopupWindow.setAnchorView(tv_camera);
        listPopupWindow.setDropDownGravity(Gravity.CENTER_HORIZONTAL);
        listPopupWindow.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering before destroying the map view means no later event can reach
        // showItemMarkers on a destroyed map.
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
