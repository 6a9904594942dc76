/*
 * Shows an activity with a map centred on the user's located city and the highway service details
 * for that location. onCreate registers with EventBus and, only when a location is known, starts
 * ServiceHotlineNet with the user id and the coordinates. The result comes back as a
 * ServiceHotLineEvent on the main thread. On success it fills in the road name, the start and end
 * pile numbers, the jurisdiction and the hotline, and shows a fixed hotline list. On failure it
 * shows the empty layout and a province list with the user's province moved to the front. One
 * shared AlertIOSDialog shows either a call prompt or the pile-number explanation. The isTell flag
 * decides whether its confirm button places a call.
 */
package com.belroria.roadleader.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.belroria.roadleader.activity.BaseActivity;
import com.belroria.roadleader.adapter.HotLineAdapter;
import com.belroria.roadleader.bean.ServiceHotLineEvent;
import com.belroria.roadleader.entity.HotLineEntity;
import com.belroria.roadleader.net.ServiceHotlineNet;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.view.AlertIOSDialog;
import com.belroria.roadleader.view.FixHeightListView;
import com.belroria.roadleader.view.StatusBar.StatusBarUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高速警察
 */
public class HighPoliceFragment extends BaseActivity implements View.OnClickListener {

    private Marker myLocMarker;
    List<HotLineEntity> lineEntities;
    FixHeightListView listView;
    private TextureMapView mapView;
    private AMap aMap;
    private LatLng latLng;

    private TextView tv_tell, tv_city, tv_name;
    private LinearLayout ll_tell;
    private TextView tv_number;
    private RelativeLayout ll_none;
    private AlertIOSDialog alertIOSDialog;
    private String tell;
    /**
     * True only while the dialog is a call prompt, so confirming the pile-number explanation never
     * dials.
     */
    private boolean isTell = false;
    private String startK;

    /**
     * Province entries kept as fields so getHotLineCity can remove the matching one and reinsert
     * it at the front.
     */
    HotLineEntity hotLineEntityBj;
    HotLineEntity hotLineEntitySd;
    HotLineEntity hotLineEntityHb;
    HotLineEntity hotLineEntityAh;
    HotLineEntity hotLineEntityJs;

    private String TAG = HighPoliceFragment.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        setContentView(R.layout.fragment_high_police);
        mapView = (TextureMapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        alertIOSDialog = new AlertIOSDialog(this).builder();

        String uid = RoadApplication.getInstance().mUser.getUid();

        if (StringUtils.isEmpty(uid)) {
            // Requests without a user id send "0".
            uid = "0";
        }
        latLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        if (latLng != null) {
            String lat = latLng.latitude + "," + latLng.longitude;

            // Without a located GPS point no request is sent, so onHotLineCallBack never runs and
            // the list is not filled by this activity.
            new ServiceHotlineNet(uid, lat).execute(true);
        }
        initView();
        if (latLng != null) {
            setMap();
        }
    }

    /**
     * Builds the fallback list in the order Beijing, Hebei, Shandong, Anhui, Jiangsu, then moves
     * the entry for the user's province to position 0.
     */
    private void getHotLineCity(String city) {
        lineEntities = new ArrayList<>();
        hotLineEntityBj = new HotLineEntity("010-122", "北京高速服务热线", R.drawable.btn_police_select);
        hotLineEntitySd = new HotLineEntity("96659", "山东高速服务热线", R.drawable.hotline_sd);
        hotLineEntityHb = new HotLineEntity("0311-96122", "河北高速服务热线", R.drawable.hotline_hb);
        hotLineEntityAh = new HotLineEntity("0551-96566", "安徽高速服务热线", R.drawable.hotline_ah);
        hotLineEntityJs = new HotLineEntity("025-96777", "江苏高速服务热线", R.drawable.hotline_js);

        lineEntities.add(hotLineEntityBj);
        lineEntities.add(hotLineEntityHb);
        lineEntities.add(hotLineEntitySd);
        lineEntities.add(hotLineEntityAh);
        lineEntities.add(hotLineEntityJs);

        // Remove then add(0) keeps the other entries in order. For example, "安徽省" gives Anhui,
        // Beijing, Hebei, Shandong, Jiangsu.
        if (city.contains("河北")) {
            lineEntities.remove(hotLineEntityHb);
            lineEntities.add(0, hotLineEntityHb);
        } else if (city.contains("安徽")) {
            lineEntities.remove(hotLineEntityAh);
            lineEntities.add(0, hotLineEntityAh);
        } else if (city.contains("江苏")) {
            lineEntities.remove(hotLineEntityJs);
            lineEntities.add(0, hotLineEntityJs);
        } else if (city.contains("北京")) {
            lineEntities.remove(hotLineEntityBj);
            lineEntities.add(0, hotLineEntityBj);
        } else {
            // Any other province, Shandong included, is looked up in the bundled hotline.txt, and
            // the first matching entry is added in front of the five defaults.
            InputStream is = getClass().getClassLoader().getResourceAsStream("assets/hotline.txt");
            int size;
            try {
                // available() is taken as the full file size, and the file is read in one call.
                size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                String result = new String(buffer, "utf8");
                JSONObject hotlines = new JSONObject(result);
                JSONArray jsonArray = hotlines.optJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    String name = object.optString("name");
                    // The match key is the part of the name before the "高速服务热线" suffix, so each
                    // name in the file must contain that suffix.
                    name = name.substring(0, name.indexOf("高速服务热线"));
                    // Matching stops at the first name found inside the city string.
                    if (city.contains(name)) {
                        HotLineEntity hotLineEntity = new HotLineEntity(object.optString("tell"), object.optString("name"),
                                R.drawable.btn_police_select);
                        lineEntities.add(0, hotLineEntity);
                        break;
                    }
                }
            } catch (IOException e) {
                // If reading or parsing fails, the five default entries remain in their default
                // order.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The adapter is set in every branch, so the list always shows something after a failed
        // lookup.
        listView.setAdapter(new HotLineAdapter(this, lineEntities));
    }

    private String startNo;
    private TextView tv_start;
    private TextView tv_end;
    private TextView attachName;
    private TextView tv_startPileNo;
    private TextView tv_endPileNo;


    /**
     * Binds the views and routes clicks on the pile-number label, the hotline row and the back
     * button to onClick.
     */
    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_start = (TextView) findViewById(R.id.tv_left);
        tv_end = (TextView) findViewById(R.id.tv_right);
        attachName = (TextView) findViewById(R.id.tv_info);
        tv_tell = (TextView) findViewById(R.id.tv_tell);
        tv_number = (TextView) findViewById(R.id.tv_number);
        listView = (FixHeightListView) findViewById(R.id.listView);
        ll_none = (RelativeLayout) findViewById(R.id.ll_none);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_startPileNo = (TextView) findViewById(R.id.tv_left_info);
        tv_endPileNo = (TextView) findViewById(R.id.tv_right_info);

        ll_tell = (LinearLayout) findViewById(R.id.ll_tell);
        int mStatusBarHeight = DeviceUtil.getStatusBarHeight(this);
        // Pads the top bar by the status bar height, because onCreate made the status bar
        // immersive.
        findViewById(R.id.rl_top).setPadding(0, mStatusBarHeight, 0, 0);
        tv_number.setOnClickListener(this);
        ll_tell.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items with an empty number are ignored. Otherwise the dialog becomes a call
                // prompt, and its buttons are handled by this activity's onClick.
                tell = lineEntities.get(position).getHotLine();
                if (!StringUtils.isEmpty(tell)) {
                    isTell = true;
                    alertIOSDialog.setNegativeButton("取消", HighPoliceFragment.this);
                    alertIOSDialog.setMsg(tell);
                    alertIOSDialog.setPositiveButton("呼叫", HighPoliceFragment.this);
                    alertIOSDialog.show();
                }
            }
        });
    }

    /**
     * Replaces any earlier list with seven fixed hotlines, shown after a successful lookup.
     */
    void getHotLineSuccess() {
        lineEntities = new ArrayList<>();
        lineEntities.add(new HotLineEntity("96659", "山东高速服务热线", R.drawable.hotline_sd));
        lineEntities.add(new HotLineEntity("96660", "齐鲁交通发展集团", R.drawable.hotline_ql));
        lineEntities.add(new HotLineEntity("0532-96586", "青岛高速服务热线", R.drawable.hotline_qd));
        lineEntities.add(new HotLineEntity("0546-8352261", "东青高速服务热线", R.drawable.hotline_dq));
        lineEntities.add(new HotLineEntity("0311-96122", "河北高速服务热线", R.drawable.hotline_hb));
        lineEntities.add(new HotLineEntity("0551-96566", "安徽高速服务热线", R.drawable.hotline_ah));
        lineEntities.add(new HotLineEntity("025-96777", "江苏高速服务热线", R.drawable.hotline_js));
        listView.setAdapter(new HotLineAdapter(this, lineEntities));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHotLineCallBack(ServiceHotLineEvent serviceHotLineEvent) {
        // A result of 0 means success; any other value shows the empty layout and the province
        // fallback list.
        if (serviceHotLineEvent.getResult() == 0) {
            double s = serviceHotLineEvent.getStartPileNo();
            double e = serviceHotLineEvent.getEndPileNo();
            // The pile numbers are split into whole kilometres and the remaining metres.
            // For example, 285.3 gives "K285" and "+300".
            long startM = Math.round(s * 1000);
            long endM = Math.round(e * 1000);
            startK = String.valueOf(startM / 1000);
            startNo = "+" + (startM % 1000);
            tv_start.setText("K" + startK);
            tv_end.setText("K" + (endM / 1000));
            tv_startPileNo.setText(startNo + "公里处");
            tv_endPileNo.setText("+" + (endM % 1000) + "公里处");
            tv_name.setText(serviceHotLineEvent.getRoadCode() + serviceHotLineEvent.getRoadName());
            attachName.setText("隶属于" + serviceHotLineEvent.getAttachName() + "辖区");
            tell = serviceHotLineEvent.getHotline();
            tv_tell.setText(tell);
            getHotLineSuccess();
        } else {
            ll_none.setVisibility(View.VISIBLE);
            // The located province is preferred, and the selected city is used when it is empty.
            String city = RoadApplication.getInstance().mUser.getLocatedProvince();

            if (StringUtils.isEmpty(city)) {
                city = RoadApplication.getInstance().mUser.getSelectedCity();
            }
            tv_city.setText(city);
            getHotLineCity(city);
        }
    }

    private void showMyPosition() {
        LatLng myLocation = RoadApplication.getInstance().mUser.getLocatedCityGPS();
        if (myLocation != null) {
            myLocMarker = aMap.addMarker(new MarkerOptions()
                    .position(myLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.mk_location)));
        } else {
            myLocMarker.setPosition(myLocation);
        }
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setMap() {
        // Clearing the map first leaves only the location marker.
        aMap.clear();
        // Anchor 0.5, 0.9 puts the icon's lower tip on the location.
        aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.fromResource(R.drawable.mk_location)));
        // Moves the map's centre point to half the screen width and 150 dp from the top, so the
        // location appears near the top of the map.
        aMap.setPointToCenter(RoadApplication.displayMetrics.widthPixels / 2, DensityUtil.dip2px(this, 150));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_number:
                // Before any successful lookup, the explanation uses the example K285+300.
                if (StringUtils.isEmpty(startK)) {
                    startK = "285";
                    startNo = "+300";
                }
                // This dialog only explains the pile number, so its confirm button must not dial.
                isTell = false;
                String info = "K" + startK + startNo + "的意义为，道路的" + startK + "公里处加" + startNo + "米位置";
                alertIOSDialog.setMsg(info);
                alertIOSDialog.setTitle("路线的里程桩号");
                alertIOSDialog.show();
                break;

            case R.id.btn_pos:
                if (isTell) {
                    // Dials the number stored in tell, which comes from either a list item or the
                    // looked-up hotline.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tell));
                    startActivity(intent);
                }
                break;
            case R.id.ll_tell:
                // The hotline row responds only after a hotline has been received.
                if (!StringUtils.isEmpty(tell)) {
                    isTell = true;
                    alertIOSDialog.setNegativeButton("取消", this);
                    alertIOSDialog.setMsg(tell);
                    alertIOSDialog.setPositiveButton("呼叫", this);
                    alertIOSDialog.show();
                }
                break;

        }
    }
}
