/*
 * Shows one camera from a list passed in the Intent: its name and road logo, a map marker, the
 * neighbouring cameras' names on the left and right buttons, and a list of its pictures. onCreate
 * reads the list and the start index, then initData shows the entry at pos. The left and right
 * clicks shift pos and call initData again, which wraps the index around the list. Each initData
 * sends a CameraPicListNet request. Its result comes back on the main thread through the EventBus
 * subscriber onCallBack, which fills the picture list or shows a toast.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.HighPicAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighResEntity;
import com.belroria.roadleader.entity.ResEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.CameraPicListNet;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.FixHeightListView;
import com.belroria.roadleader.view.HighLogoView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 高速摄像头图片页面
 */
public class HighPicActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = HighPicActivity.class.getSimpleName();

    private TextureMapView mapView;
    private AMap aMap;
    private TextView tv_left, tv_right, tv_info, tv_name, tv_high_num, tv_high_name;
    RelativeLayout ll_high_logo;
    /**
     * Index into highResEntities of the camera on screen; after a click it may be -1 or size until
     * initData wraps it.
     */
    private int pos;
    private List<HighResEntity> highResEntities;
    private Marker marker;
    private Context mContext;
    private User user;
    private FixHeightListView listView;
    /**
     * Neighbours of the current camera, wrapping at both ends, whose names label the left and
     * right buttons.
     */
    private HighResEntity leftRes, rightRes;
    private List<ResEntity> resEntityList;
    private String cid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_pic);
        mContext = this;
        // Registered here and unregistered in onDestroy, so the picture list result can reach
        // onCallBack.
        EventBus.getDefault().register(this);
        user = RoadApplication.getInstance().mUser;
        mapView = (TextureMapView) findViewById(R.id.mapView);
        // 此方法必须重写
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // The map only shows the camera's location, so gestures and zoom controls are switched
        // off.
        aMap.getUiSettings().setAllGesturesEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_info = (TextView) findViewById(R.id.tv_info);
        listView = (FixHeightListView) findViewById(R.id.listView);
        ll_high_logo = (RelativeLayout) findViewById(R.id.ll_high_logo);
        pos = getIntent().getIntExtra("pos", 0);
        // initData indexes this list directly, so it must be non-empty.
        highResEntities = (List<HighResEntity>) getIntent().getSerializableExtra("resEntity");
        aMap.getUiSettings().setZoomGesturesEnabled(false);
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        initData();
    }

    void initData() {
        // Wraps the index: with five cameras, pos -1 becomes 4 and pos 5 becomes 0, so repeated
        // clicks cycle through the list.
        if (pos < 0)
            pos = highResEntities.size() - 1;
        if (pos == highResEntities.size())
            pos = 0;
        HighResEntity resEntity = highResEntities.get(pos);
        String info = resEntity.getCn();
        // When cn contains rc, the first rc.length() characters are dropped, e.g. cn "G15Road"
        // with rc "G15" becomes "Road".
        if (info.contains(resEntity.getRc())) {
            info = info.substring(resEntity.getRc().length(), info.length());
        }
        tv_info.setText(info);
        String name = resEntity.getCn();
        // The display name is trimmed the same way, this time by the length of rn.
        if (name.contains(resEntity.getRn())) {
            name = name.substring(resEntity.getRn().length(), name.length());
        }
        tv_name.setText(name);
        // The logo style depends on whether the road code contains "G".
        View view = HighLogoView.getView(this, resEntity.getRc().contains("G"), resEntity.getRc(), name);
        // Cleared first so that each navigation shows one logo instead of stacking them.
        ll_high_logo.removeAllViews();
        ll_high_logo.addView(view);

        // At pos 0 the left neighbour is the last entry; at the last index the right neighbour is
        // entry 0.
        if (pos - 1 >= 0 && highResEntities.size() > (pos - 1))
            leftRes = highResEntities.get(pos - 1);
        else
            leftRes = highResEntities.get(highResEntities.size() - 1);

        if (highResEntities.size() > (pos + 1))
            rightRes = highResEntities.get(pos + 1);
        else
            rightRes = highResEntities.get(0);
        String leftName = leftRes.getCn();
        if (leftName.contains(leftRes.getRn())) {
            leftName = leftName.substring(leftRes.getRn().length(), leftName.length());
        }
        tv_left.setText(leftName);
        String rightName = rightRes.getCn();
        if (rightName.contains(rightRes.getRn())) {
            rightName = rightName.substring(rightRes.getRn().length(), rightName.length());
        }
        tv_right.setText(rightName);
        LatLng latLng = GPSHelper.getGPSLatLng(resEntity.getGps(), ",");
        // The marker and its icon are created once, from the first camera shown; later calls only
        // move it.
        if (marker == null) {
            marker = aMap.addMarker(new MarkerOptions().position(latLng)
                    .anchor(0.5f, 0.9f)
                    .icon(BitmapDescriptorFactory.fromView(resEntity.getIconView(mContext, true))));

        } else {
            marker.setPosition(latLng);
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
        cid = resEntity.getCid();
        // Clears the previous camera's pictures before the new request returns.
        listView.setAdapter(null);
        // The response arrives in onCallBack as event 1040 or 1041.
        new CameraPicListNet(user.getUid(), cid).execute(true);
    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            // A non-null list replaces the adapter; a null list is handled like event 1041 and
            // only shows the toast.
            case 1040:
                resEntityList = (List<ResEntity>) baseEvent.getObject();
                if (resEntityList != null) {
                    listView.setAdapter(new HighPicAdapter(mContext, resEntityList));
                } else {
                    ToastUtils.showStringToast(mContext, "当前摄像头没有更多图片");
                }

                break;
            case 1041:
                ToastUtils.showStringToast(mContext, "当前摄像头没有更多图片");

                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_left:
                // These steps may go past either end of the list because initData wraps pos.
                pos--;
                initData();
                break;
            case R.id.tv_right:
                pos++;
                initData();
                break;
        }
    }
}
