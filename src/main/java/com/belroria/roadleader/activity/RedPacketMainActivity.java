/*
 * Shows nearby red packets on an AMap map around the user and links out to packet details, issuing
 * and records screens. On start it shows a loading dialog, registers for EventBus and sends
 * RedPacketIndexProtocol with the user's id and last GPS. It also sets up the map with a 3 km
 * search circle and a marker for the user's position. The protocol's reply arrives in
 * requestCallback, which stores the index bean and calls initRedPacket to place packet markers.
 * Markers carry their RedPacket as the marker object, and the click listener set after the map
 * loads uses that object to open the detail screen.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.githang.statusbar.StatusBarCompat;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.MyOilBean;
import com.belroria.roadleader.bean.RedPacket;
import com.belroria.roadleader.bean.RedPacketIndexBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.RedPacketIndexProtocol;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.utils.map.RedPacketClusterOverlay;
import com.belroria.roadleader.view.CustomTipDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The MapView needs its own lifecycle calls forwarded from the activity: onCreate with the saved
 * state, plus onResume, onPause and onDestroy.
 */
public class RedPacketMainActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = RedPacketMainActivity.class.getSimpleName();

    private MapView vMapView;
    private RedPacketClusterOverlay mClusterOverlay;
    private MyOilBean myOilBean;
    private ImageView iv_back;
    private TextView tv_red_packet_msg;
    private ImageView iv_red_packet_loc;
    private TextView tv_city;
    private TextView tv_district;
    private ImageView iv_red_packet_top_prize;
    private TextView tv_oil_total;
    private LinearLayout ll_total;
    private RelativeLayout rl_total_prize;
    private ImageView iv_refresh;
    private ImageView iv_red_packet_refresh;
    private ImageView iv_red_packet_location;
    private TextView tv_tip;
    private ImageView iv_add_red_packet;
    private ImageView iv_red_packet_record;
    AMap mAMap = null;
    User mUser;
    J_Usr mUsr;
    Animation mRefreshRotateAnim;

    /**
     * Set only from the index reply. It stays null until that reply arrives.
     */
    private RedPacketIndexBean redPacketIndexBean;
    private List<RedPacket> redPacketList;
    /**
     * 1KM=0.009度纬度
     */
    public static final double KM_2_LAT = 0.009009009009009009;
    private CustomTipDialog customTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatusBarCompat.setTranslucent(this.getWindow(), true);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_red_packet_main);
        initView(savedInstanceState);
        initData();
    }

    private void initView(Bundle savedInstanceState) {
        vMapView = (MapView) findViewById(R.id.mapView);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_red_packet_msg = (TextView) findViewById(R.id.tv_red_packet_msg);
        iv_red_packet_loc = (ImageView) findViewById(R.id.iv_red_packet_loc);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_district = (TextView) findViewById(R.id.tv_district);
        iv_red_packet_top_prize = (ImageView) findViewById(R.id.iv_red_packet_top_prize);
        iv_red_packet_top_prize.setOnClickListener(this);
        tv_oil_total = (TextView) findViewById(R.id.tv_oil_total);
        ll_total = (LinearLayout) findViewById(R.id.ll_total);
        rl_total_prize = (RelativeLayout) findViewById(R.id.rl_total_prize);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        iv_red_packet_refresh = (ImageView) findViewById(R.id.iv_red_packet_refresh);
        iv_red_packet_location = (ImageView) findViewById(R.id.iv_red_packet_location);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        iv_add_red_packet = (ImageView) findViewById(R.id.iv_add_red_packet);
        iv_red_packet_record = (ImageView) findViewById(R.id.iv_red_packet_record);
        // Passes the saved state to the MapView so the map restores its own state along with the
        // activity.
        vMapView.onCreate(savedInstanceState);
        iv_refresh.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_red_packet_record.setOnClickListener(this);
        iv_add_red_packet.setOnClickListener(this);
        iv_red_packet_location.setOnClickListener(this);
    }


    private void initData() {
        // Shown before the request is sent. requestCallback dismisses it when any BaseEvent
        // arrives.
        showTipDialog("数据加载中...");
        // Registered before the request below is sent, so the reply event has a subscriber when it
        // is posted.
        EventBus.getDefault().register(this);
        // The intent's "data" extra is passed on unchanged to the issue and record screens in
        // onClick.
        myOilBean = (MyOilBean) getIntent().getSerializableExtra("data");
        mUser = RoadApplication.getInstance().mUser;
        // Assumes RoadApplication already holds a logged-in user. A null mUser would throw here.
        mUsr = mUser.getJ_Usr();
        new RedPacketIndexProtocol(mUser.getUid(), mUser.getLastGps()).execute(true);
        initMapView();
    }

    /**
     * 初始化AMap对象
     */
    private void initMapView() {
        mAMap = vMapView.getMap();
        UiSettings mapSettings = mAMap.getUiSettings();
        //隐藏倾斜角度
        mapSettings.setTiltGesturesEnabled(false);
        mapSettings.setZoomControlsEnabled(false);
        mapSettings.setRotateGesturesEnabled(false);
        // Starts centred on the user's located city at zoom 12.73. The location button in onClick
        // returns to this same view.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUser.getLocatedCityGPS(), 12.73f));
        MyLocationStyle myLocationStyle;
        mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Object object = marker.getObject();
                if (object != null && object instanceof RedPacket) {
                    RedPacket packet = (RedPacket) object;
                }
                // Returning false lets the map go on with its default handling of the tap.
                return false;
            }
        });
        // Uses a default MyLocationStyle before enabling the location layer.
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.setMyLocationEnabled(true);
        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                Log.d(TAG, "onCameraChangeFinish: " + cameraPosition.zoom);

            }
        });

        // Draws a 3000 m circle around the search point. The fill colour has an alpha byte and the
        // stroke colour has none, so only the fill is see-through.
        mAMap.addCircle(new CircleOptions()
                .center(mUser.getSearchGps())
                .radius(3000)
                .fillColor(Color.parseColor("#666eb4e1"))
                .strokeColor(Color.parseColor("#6eb4e1"))
                .strokeWidth(3));


        // Puts this marker 3 km south of the search point, at the bottom edge of the 3000 m
        // circle. For example, a search latitude of 30.000 gives 29.973.
        LatLng imageLatLng = new LatLng(mUser.getSearchGps().latitude - 3 * KM_2_LAT, mUser.getSearchGps().longitude);
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(imageLatLng);
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_red_packet_3_mile)));

        // 将Marker设置为贴地显示，可以双指下拉看效果
        markerOption.setFlat(true);
        // An anchor y of 0.8 puts the point near the bottom of the image onto the circle's edge.
        markerOption.anchor(0.5f, 0.8f);
        mAMap.addMarker(markerOption);

        MarkerOptions markerOptionLocation = new MarkerOptions();
        markerOptionLocation.position(GPSHelper.getGPSLatLng(RoadApplication.getInstance().mUser.getLastGps(), ","));
        markerOptionLocation.draggable(false);
        markerOptionLocation.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_red_packet_location)));

        // 将Marker设置为贴地显示，可以双指下拉看效果
        markerOptionLocation.setFlat(true);
        markerOptionLocation.anchor(0.5f, 0.5f);
        // setToTop keeps the user's position marker drawn above other markers.
        mAMap.addMarker(markerOptionLocation).setToTop();

        mRefreshRotateAnim = AnimationUtils.loadAnimation(this, R.anim.anim_circle);
        // Forces a one-second linear spin for the refresh icon, whatever timing the animation
        // resource sets.
        mRefreshRotateAnim.setDuration(1000);
        mRefreshRotateAnim.setInterpolator(new LinearInterpolator());


        mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // This listener is set only after the map has loaded. It opens
                // RedPacketInfoActivity for markers whose object is a RedPacket.
                mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        if (marker != null) {
                            if (marker.getObject() instanceof RedPacket) {
                                Intent intent = new Intent(RedPacketMainActivity.this, RedPacketInfoActivity.class);
                                intent.putExtra("data", (RedPacket) marker.getObject());
                                // Safe from a null bean because only initRedPacket attaches
                                // RedPacket objects to markers, and it runs after
                                // redPacketIndexBean has been assigned.
                                intent.putExtra("icon_total", redPacketIndexBean.getIcon_total());
                                startActivity(intent);
                            }
                        }
                        return false;
                    }
                });

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        vMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        vMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before teardown so no event reaches the activity while the map is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        vMapView.onDestroy();
        // Removes the activity from AppManager, which added it in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_refresh:
                // Clearing first makes repeated taps restart the spin from the beginning instead
                // of being ignored.
                iv_red_packet_refresh.clearAnimation();
                iv_red_packet_refresh.startAnimation(mRefreshRotateAnim);
                break;
            case R.id.iv_red_packet_location:
                mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mUser.getLocatedCityGPS(), 12.73f));
                break;

            case R.id.iv_add_red_packet:
                Intent intent = new Intent(this, IssueRedEnvelopesActivity.class);
                intent.putExtra("data", myOilBean);
                startActivity(intent);
                break;
            case R.id.iv_red_packet_record:
                Intent recordIntent = new Intent(this, RedPacketUpgradeActivity.class);
                recordIntent.putExtra("data", myOilBean);
                startActivity(recordIntent);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestCallback(BaseEvent baseEvent) {
        // The dialog is dismissed for every BaseEvent, including event ids that neither branch
        // below handles.
        hideTipDialog();
        if (10233 == baseEvent.getEventId()) {
            Toast.makeText(RedPacketMainActivity.this, baseEvent.getMsg(), Toast.LENGTH_SHORT).show();
            this.redPacketIndexBean = (RedPacketIndexBean) baseEvent.getObject();
            // Both the bean and its list are kept in fields, because initRedPacket reads them
            // rather than taking parameters.
            redPacketList = redPacketIndexBean.getRp_list();
            initRedPacket();
        } else if (10234 == baseEvent.getEventId()) {
            Toast.makeText(RedPacketMainActivity.this, baseEvent.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    private void initRedPacket() {
        // The total is shown even when there are no packets, before the early return below.
        tv_oil_total.setText("" + redPacketIndexBean.getIcon_total());
        if (redPacketList == null || redPacketList.size()==0) {
            ToastUtils.showStringToast(this, "附近暂时没有可以领取的红包");
            return;
        }

        List<RedPacket> nearbyItems = new ArrayList<>();
        List<RedPacket> cityItems = new ArrayList<>();

        // Packets with area 1 each get their own marker. All other packets are collapsed into one
        // grouped marker.
        for (RedPacket redPacket : redPacketList) {
            if (redPacket.getArea() == 1) {
                nearbyItems.add(redPacket);
            } else {
                cityItems.add(redPacket);

            }
        }

        for (RedPacket item : nearbyItems) {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(item.getPosition());
            markerOption.draggable(false);
            // Stat 1 uses the active marker icon, and any other stat uses the outdated icon.
            int iconReg = R.drawable.ic_red_packet_outdate;
            if (item.getStat() == 1) {
                iconReg = R.drawable.ic_red_packet_maker_one;
            }
            markerOption.icon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(getResources(),
                            iconReg)));

            // 将Marker设置为贴地显示，可以双指下拉看效果
            markerOption.setFlat(true);
            markerOption.anchor(0.5f, 0.5f);

            Marker marker = mAMap.addMarker(markerOption);
            if (item.getStat() == 1) {
                markerOption.anchor(0f, 0f);
            }
            // Attaching the packet is what makes the marker clickable, since the listener set
            // after map load opens details only for RedPacket objects.
            marker.setObject(item);
        }

        if (cityItems != null && cityItems.size() > 0) {

            // The grouped marker sits 2 km south of the search point, inside the 3 km circle. Its
            // icon is built from a view that shows the number of grouped packets.
            LatLng cityRedLatLng = new LatLng(mUser.getSearchGps().latitude - 2 * KM_2_LAT, mUser.getSearchGps().longitude);
            MarkerOptions markerOptioncity = new MarkerOptions();
            markerOptioncity.position(GPSHelper.getGPSLatLng(RoadApplication.getInstance().mUser.getLastGps(), ","));
            markerOptioncity.draggable(false);
            markerOptioncity.icon(BitmapDescriptorFactory.fromView(getIconView(this,cityItems))).position(cityRedLatLng);

            // 将Marker设置为贴地显示，可以双指下拉看效果
            markerOptioncity.setFlat(true);
            markerOptioncity.anchor(0.5f, 1.0f);
            Marker markercity = mAMap.addMarker(markerOptioncity);


            // Tapping the grouped marker opens only the first grouped packet, because that packet
            // is its marker object.
            markercity.setObject(cityItems.get(0));
        }


        MarkerOptions markerOption = new MarkerOptions();
        // Places another user-position marker at the last GPS point, parsed from a comma-separated
        // string.
        markerOption.position(GPSHelper.getGPSLatLng(RoadApplication.getInstance().mUser.getLastGps(), ","));
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_red_packet_location)));

        // 将Marker设置为贴地显示，可以双指下拉看效果
        markerOption.setFlat(true);
        markerOption.anchor(0.5f, 0.5f);
        mAMap.addMarker(markerOption);


    }

    public void showTipDialog(String message) {
        // Each call builds a new dialog and stores it in the field, so hideTipDialog can only
        // dismiss the dialog shown most recently.
        customTipDialog = new CustomTipDialog(this, message,R.drawable.progress);
        customTipDialog.setTextColor(Color.parseColor("#16916a"));
        customTipDialog.setMessage(message);
        if (!customTipDialog.isShowing()) customTipDialog.show();

    }

    public void hideTipDialog() {
        if (customTipDialog != null && customTipDialog.isShowing()) customTipDialog.dismiss();
    }

    /**
     * Inflates the marker layout with the multiple-packet image and makes the count bubble
     * visible, set to the list size. For example, five grouped packets show "5". The caller turns
     * the view into the marker bitmap with fromView.
     */
    public   View getIconView(Context context,List<RedPacket> cityItems) {
        View vw = LayoutInflater.from(context).inflate(R.layout.view_marker_redpacket, null);
        ImageView iv_mark = (ImageView) vw.findViewById(R.id.iv_mark);
        iv_mark.setImageResource(R.drawable.ic_red_packet_multiple);
        TextView clusterNumBubble = (TextView) vw.findViewById(R.id.tv_bubble);
        clusterNumBubble.setVisibility(View.VISIBLE);
        clusterNumBubble.setText("" + cityItems.size());
        iv_mark.setImageResource(R.drawable.ic_red_packet_multiple);
        return vw;
    }
}
