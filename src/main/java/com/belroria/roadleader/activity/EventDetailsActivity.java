/*
 * Shows the details of one highway event: a fixed map preview with a single marker, plus a panel
 * chosen by the event's type. onCreate takes the current event from HighEventEntity and builds the
 * views and the map. initData then hides every section through hideView and fills only the
 * sections that match the type. Toll-station types (1, 6) and type 5 request the road's event list
 * through HighEventNet, and types 1 and 6 also request a detail record through EventDetailNet; the
 * answers arrive on the main thread in dataCallBack. The fields highEntity, highEntityList and
 * curPosition are shared: initNearStation points highEntity at a list entry and relabels the
 * neighbour buttons, and initData then redraws.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.adapter.NearStationAdapter;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.EventDetailEntity;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.EventDetailNet;
import com.belroria.roadleader.net.HighEventNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.NumberUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.FixHeightListView;
import com.belroria.roadleader.view.HighLogoView;
import com.belroria.roadleader.view.StatusBar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the back icon and the two neighbour-station labels, and as the
 * item listener for the near-station list.
 */
public class EventDetailsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private static final String TAG = EventDetailsActivity.class.getSimpleName();
    private AMap aMap;
    private MapView mapView;
    /**
     * The entry currently drawn; it starts as the static current event and is replaced whenever
     * the user moves to another station.
     */
    private HighEventEntity highEntity;
    /**
     * Neighbour entries of the same road, filtered by type in dataCallBack; it stays null until a
     * 7018 event arrives.
     */
    private List<HighEventEntity> highEntityList;
    private ImageView iv_back;
    private TextView tv_error, tv_title, tv_station_name, tv_near_station_left, tv_near_station_right;
    private TextView tv_dis_status, tv_dis_tip, tv_dis_content, tv_direction_left, tv_status_normal_left, tv_error_reason_left;
    private TextView tv_error_time_left, tv_error_reason_right, tv_direction_right, tv_status_normal_right, tv_error_time_right;
    private TextView tv_time_start, tv_time_date, tv_time_keep, tv_time_through, tv_startPileNo, tv_endPileNo, tv_status,
            tv_event_keep_time, tv_event_start_date, tv_event_start_time, tv_event_content;
    private TextView envent_name, tv_police_number, tv_base_info, tv_bottom, tv_location, tv_city;
    private LinearLayout li_middle, li_bottom, li_PileNo, li_status, li_station_img, li_time_enent;
    private LinearLayout li_status_error_left, li_status_error_right, li_base_info, li_bottom_list,li_event_content;
    private FixHeightListView listView;
    private User user;
    /**
     * Sent with every network request; it keeps "0" when no logged-in user with a J_Usr is
     * available.
     */
    private String userid = "0";
    private Context mContext;
    /**
     * Created on the first 7020 detail that has nearby stations and reused for later ones through
     * reSetData.
     */
    private NearStationAdapter nearStationAdapter;
    private EventDetailEntity eventDetailEntity;
    private SimpleDraweeView simpleDraweeView;
    private View v_line;
    RelativeLayout ll_high_logo;
    // 当前条目在附近站点列表中的位置，-1 表示尚未定位
    private int curPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        setContentView(R.layout.layout_event_details);
        // Registered before any request is started, so the callbacks from the requests fired in
        // initData can reach dataCallBack; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mContext = EventDetailsActivity.this;
        user = RoadApplication.getInstance().mUser;
        if (user != null && user.getJ_Usr() != null) {
            userid = user.getJ_Usr().getId();
        }

        // initData dereferences this entry right away, so a current event must already be set
        // before this activity is started.
        highEntity = HighEventEntity.getCurHighEventEntity();

        mapView = (MapView) findViewById(R.id.mapview);
        // The MapView lifecycle call must come before initMap asks it for the AMap instance.
        mapView.onCreate(savedInstanceState);
        // Views and the map must exist before initData, which hides sections, adds a marker and
        // moves the camera.
        initView();
        initMap();
        initData();
    }

    private void initView() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        //拥堵，状态，施工状态
        tv_error = (TextView) findViewById(R.id.tv_error);
        //详情
        tv_title = (TextView) findViewById(R.id.tv_title);
        //站的名字
        tv_station_name = (TextView) findViewById(R.id.tv_station_name);
        //状态
        tv_dis_status = (TextView) findViewById(R.id.tv_dis_status);
        //文字展示
        tv_dis_tip = (TextView) findViewById(R.id.tv_dis_tip);
        //左右站的名字
        tv_near_station_left = (TextView) findViewById(R.id.tv_near_station_left);
        tv_near_station_right = (TextView) findViewById(R.id.tv_near_station_right);

        tv_dis_content = (TextView) findViewById(R.id.tv_dis_content);
        // 底部标题
        tv_bottom = (TextView) findViewById(R.id.tv_bottom);


        tv_time_start = (TextView) findViewById(R.id.tv_time_start);
        tv_time_date = (TextView) findViewById(R.id.tv_time_date);
        tv_time_keep = (TextView) findViewById(R.id.tv_time_keep);
        tv_time_through = (TextView) findViewById(R.id.tv_time_through);
        li_middle = (LinearLayout) findViewById(R.id.li_middle);
        li_status = (LinearLayout) findViewById(R.id.li_status);
        li_bottom = (LinearLayout) findViewById(R.id.li_bottom);
        li_station_img = (LinearLayout) findViewById(R.id.li_station_img);
        li_bottom_list = (LinearLayout) findViewById(R.id.li_bottom_list);
        li_base_info = (LinearLayout) findViewById(R.id.li_base_info);
        li_status_error_left = (LinearLayout) findViewById(R.id.li_status_error_left);
        li_PileNo = (LinearLayout) findViewById(R.id.li_PileNo);
        li_time_enent = (LinearLayout) findViewById(R.id.li_time_enent);
        li_status_error_right = (LinearLayout) findViewById(R.id.li_status_error_right);
        li_event_content = (LinearLayout) findViewById(R.id.li_event_content);

        //固定状态
        envent_name = (TextView) findViewById(R.id.envent_name);
        // 基础内容
        tv_base_info = (TextView) findViewById(R.id.tv_base_info);
        //事件具体内容
        tv_event_content = (TextView) findViewById(R.id.tv_event_content);
        tv_location = (TextView) findViewById(R.id.tv_location);

        // 桩号
        tv_startPileNo = (TextView) findViewById(R.id.tv_startPileNo);
        tv_endPileNo = (TextView) findViewById(R.id.tv_endPileNo);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_police_number = (TextView) findViewById(R.id.tv_police_number);
        tv_direction_left = (TextView) findViewById(R.id.tv_direction_left);
        tv_direction_right = (TextView) findViewById(R.id.tv_direction_right);
        tv_status_normal_left = (TextView) findViewById(R.id.tv_status_normal_left);
        tv_error_reason_left = (TextView) findViewById(R.id.tv_error_reason_left);
        tv_error_time_left = (TextView) findViewById(R.id.tv_error_time_left);
        tv_event_start_time = (TextView) findViewById(R.id.tv_event_start_time);
        tv_event_keep_time = (TextView) findViewById(R.id.tv_event_keep_time);
        tv_error_reason_right = (TextView) findViewById(R.id.tv_error_reason_right);
        tv_event_start_date = (TextView) findViewById(R.id.tv_event_start_date);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_error_time_right = (TextView) findViewById(R.id.tv_error_time_right);
        tv_status_normal_right = (TextView) findViewById(R.id.tv_status_normal_right);
        listView = (FixHeightListView) findViewById(R.id.near_station_list);
        ll_high_logo = (RelativeLayout) findViewById(R.id.ll_high_logo);
        v_line = findViewById(R.id.v_line);


        // Fresco shows the same default image while loading and after a failure, all
        // center-cropped, for the station camera picture set in dataCallBack.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mContext.getResources());
        GenericDraweeHierarchy hierarchy = builder.setPlaceholderImage(R.drawable.ic_video_default)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setFailureImage(R.drawable.ic_video_default)
                .setFailureImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        simpleDraweeView = (SimpleDraweeView) findViewById(R.id.drawer_layout);
        simpleDraweeView.setHierarchy(hierarchy);

        initListener();
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        tv_near_station_left.setOnClickListener(this);
        tv_near_station_right.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // Keeps the list from taking focus.
        listView.setFocusable(false);
    }

    /**
     * Turns on the traffic layer and disables zoom buttons and every gesture, so only the camera
     * move in initData positions the map.
     */
    private void initMap() {
        if (mapView != null) {
            aMap = mapView.getMap();
            aMap.setTrafficEnabled(true);
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setAllGesturesEnabled(false);
        }
    }

    /**
     * Redraws the whole screen for highEntity; it runs once at start and again after each
     * neighbour switch.
     */
    private void initData() {
        // Without this reset, the sections and the marker of the previously shown entry would stay
        // visible after navigation.
        hideView();
        // G holds a comma-separated coordinate string that GPSHelper turns into a LatLng.
        LatLng latLng = GPSHelper.getGPSLatLng(highEntity.getG(), ",");
        Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
                .anchor(0.5f, 0.9f).icon(BitmapDescriptorFactory.fromView(highEntity.getIconView(mContext, highEntity.getType(), false))));
        marker.setObject(highEntity);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        tv_title.setText(highEntity.getEt() + "详情");
        tv_station_name.setText(highEntity.getT());

        // The logo is rebuilt each time because the road code and name change with the entry.
        View logo = HighLogoView.getView(this, highEntity.getAdminType().equals("country"), highEntity.getRc(), highEntity.getRn());
        ll_high_logo.removeAllViews();
        ll_high_logo.addView(logo);


        // Types 1 and 6 show per-direction status, types 0, 2 and 3 show event time and text, type
        // 4 shows congestion data and type 5 shows base info; any other type leaves every section
        // hidden.
        switch (highEntity.getType()) {
            case 1:
            case 6:
                // Becomes false as soon as either direction reports anything other than normal
                // traffic.
                boolean isNormal = true;
                li_status.setVisibility(View.VISIBLE);
                tv_dis_tip.setText(highEntity.getPn());
                if (highEntity.getBox() != null) {
                    if (highEntity.getBox().isEtc()) {
                        tv_dis_content.setVisibility(View.VISIBLE);
                    }
                    //左边
                    tv_direction_left.setText(highEntity.getBox().getD1());
                    // A direction counts as normal only when its text is exactly "正常通行"; any other
                    // text, including null, takes the error branch, which shows the text as the
                    // reason and the box keep date.
                    if ("正常通行".equals(highEntity.getBox().getD1_c(highEntity.getT()))) {
                        tv_status_normal_left.setVisibility(View.VISIBLE);
                        li_status_error_left.setVisibility(View.GONE);
                        tv_status_normal_left.setText(highEntity.getBox().getD1_c(highEntity.getT()));
                    } else {
                        isNormal = false;
                        tv_status_normal_left.setVisibility(View.GONE);
                        li_status_error_left.setVisibility(View.VISIBLE);
                        tv_error_reason_left.setText(highEntity.getBox().getD1_c(highEntity.getT()));
                        tv_error_time_left.setText("已持续" + highEntity.getBox().getKeepDate());
                    }
                    //右边
                    tv_direction_right.setText(highEntity.getBox().getD2());
                    if ("正常通行".equals(highEntity.getBox().getD2_c(highEntity.getT()))) {
                        tv_status_normal_right.setVisibility(View.VISIBLE);
                        li_status_error_right.setVisibility(View.GONE);
                        tv_status_normal_right.setText(highEntity.getBox().getD2_c(highEntity.getT()));
                    } else {
                        isNormal = false;
                        tv_status_normal_right.setVisibility(View.GONE);
                        li_status_error_right.setVisibility(View.VISIBLE);
                        tv_error_reason_right.setText(highEntity.getBox().getD2_c(highEntity.getT()));
                        tv_error_time_right.setText("已持续" + highEntity.getBox().getKeepDate());
                    }
                }
                // The last argument is 0 when both directions are normal and 1 otherwise; for
                // example, normal on the left and closed on the right sends 1. A null box sends 0.
                new EventDetailNet(userid, highEntity.getEid(), isNormal ? 0 : 1).execute(true);
                getData();
                break;
            // These types issue no request, so no neighbour navigation or camera detail is loaded
            // for them.
            case 0:
            case 2:
            case 3:
                tv_dis_tip.setText(highEntity.getEt());
                li_time_enent.setVisibility(View.VISIBLE);
                li_event_content.setVisibility(View.VISIBLE);
                tv_event_content.setText(highEntity.getC());
                tv_event_start_time.setText(highEntity.getOccurTime());
                tv_event_start_date.setText(highEntity.getOccurDate());
                tv_event_keep_time.setText(highEntity.getKeepDate());
                break;
            // Reuses the two direction slots to show congestion distances instead of traffic
            // status.
            case 4:
                li_middle.setVisibility(View.VISIBLE);
                li_status.setVisibility(View.VISIBLE);
                li_event_content.setVisibility(View.VISIBLE);
                li_status.setVisibility(View.VISIBLE);

                tv_dis_status.setVisibility(View.VISIBLE);

                li_PileNo.setVisibility(View.VISIBLE);

                tv_dis_tip.setText(highEntity.getDn());
                tv_station_name.setText(highEntity.getPn());
                tv_event_content.setText(highEntity.getC());
                tv_time_start.setText(highEntity.getOccurTime());
                tv_time_date.setText(highEntity.getOccurDate());

                tv_status.setTextColor(getResources().getColor(R.color.gray_9e));
                tv_status.setText("现场拥堵路段");
                if (highEntity.getBox() != null) {
                    tv_time_keep.setText(DateUtil.formatCarLocuStopTime(highEntity.getBox().getLongTime()));
                    tv_time_through.setText(DateUtil.formatCarLocuStopTime(highEntity.getBox().getTravelTime()));
                    // Pile numbers are shown with a "K" prefix, for example 123 becomes "K123".
                    tv_startPileNo.setText("K" + highEntity.getBox().getStartPileNo());
                    tv_endPileNo.setText("K" + highEntity.getBox().getEndPileNo());

                    // 距离由米换算为公里
                    tv_status_normal_left.setTextColor(getResources().getColor(R.color.j_black));
                    tv_status_normal_right.setTextColor(getResources().getColor(R.color.j_black));
                    // Distances are stored in metres; 1500 becomes 1.5 after division by 1000 and
                    // rounding half up to two places, so the text reads "1.5公里".
                    tv_status_normal_left.setText(NumberUtil.getFloatFromFloatRoundHalfUp(highEntity.getBox().getJamDist() / 1000.0f, 2) + "公里");
                    tv_status_normal_right.setText(NumberUtil.getFloatFromFloatRoundHalfUp(highEntity.getBox().getMaxJamDist() / 1000.0f, 2) + "公里");

                }

                tv_direction_left.setText("现场拥堵距离");
                li_status_error_left.setVisibility(View.GONE);//错误
                tv_status_normal_left.setVisibility(View.VISIBLE);

                tv_direction_right.setText("最长拥堵距离");
                li_status_error_right.setVisibility(View.GONE);
                tv_status_normal_right.setVisibility(View.VISIBLE);
                break;
            // Service-area type: both neighbour labels get the service icon, and the road code and
            // name form the base info.
            case 5:
                li_base_info.setVisibility(View.VISIBLE);
                li_bottom.setVisibility(View.VISIBLE);

                Drawable img = getResources().getDrawable(R.drawable.icon_service);
                // setCompoundDrawables draws a drawable only within its bounds, so the bounds are
                // set to the icon's minimum size first.
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());

                tv_near_station_left.setCompoundDrawables(img, null, null, null);
                tv_near_station_right.setCompoundDrawables(img, null, null, null);

                // 固定事件名称 服务区
                envent_name.setVisibility(View.VISIBLE);
                envent_name.setText(highEntity.getT());
                //底部文字展示
                tv_bottom.setText("基本信息");
                // 基础内容
                tv_base_info.setText(highEntity.getRc() + highEntity.getRn());
                //报警内容 费员 电话
                tv_police_number.setText(highEntity.getPn());
                tv_dis_tip.setText(highEntity.getPn());

                getData();
                break;
            default:
                break;
        }
    }

    /**
     * Requests the event list for the entry's road code; the result comes back as event 7018.
     */
    public void getData() {
        if (StringUtils.isValid(highEntity.getRc())) {
            // The request is made only while no list position is known; after navigation sets
            // curPosition, redraws do not fetch again.
            if (curPosition == -1) {
                List<String> typeList = new ArrayList<>();
                typeList.add(highEntity.getRc());
                //路段和线路以及类型
                new HighEventNet(userid, typeList, 0).execute(true);
            }
        }
    }


    /**
     * Clears the map and returns every optional section to its default state; v_line is shown
     * because the near-station list starts hidden.
     */
    private void hideView() {

        aMap.clear();

        tv_dis_status.setVisibility(View.GONE);

        li_PileNo.setVisibility(View.GONE);

        tv_dis_content.setVisibility(View.GONE);

        //服务区逻辑
        envent_name.setVisibility(View.GONE);

        //摄像头逻辑
        li_bottom_list.setVisibility(View.GONE);
        v_line.setVisibility(View.VISIBLE);
        li_status.setVisibility(View.GONE);

        li_middle.setVisibility(View.GONE);

        //服务区逻辑
        li_base_info.setVisibility(View.GONE);

        //摄像头逻辑
        li_bottom.setVisibility(View.GONE);
        li_time_enent.setVisibility(View.GONE);

        li_event_content.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // The neighbour labels move one step through highEntityList, then initNearStation switches
        // the entry and initData redraws it.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_near_station_left:
                // Stops at index 0; with curPosition 2, a tap moves to 1 and shows entry 1.
                if (curPosition >= 1) {
                    curPosition--;
                    initNearStation(curPosition);
                    initData();
                }
                break;
            case R.id.tv_near_station_right:
                // Stops at the last index; in a three-entry list, position 1 moves to 2 and the
                // right label is then hidden.
                if (curPosition < highEntityList.size() - 1) {
                    curPosition++;
                    initNearStation(curPosition);
                    initData();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The map view must be destroyed together with the activity to release its resources.
        mapView.onDestroy();
    }

    /**
     * Dispatches the network results on the main thread by event id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dataCallBack(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            case 7018:
                List<HighEventEntity> list = (List<HighEventEntity>) baseEvent.getObject();
                // The list is filtered to toll stations for types 1 and 6, or to type-5 entries
                // for type 5; other types leave highEntityList unchanged.
                switch (highEntity.getType()) {
                    case 1:
                    case 6:
                        highEntityList = HighEventEntity.getEventList(list, "收费站");
                        break;
                    case 5:
                        highEntityList = HighEventEntity.getEventList(list, 5);
                        break;
                }
                // The entry found has the same eid and occur time as the one shown, so only the
                // neighbour labels are refreshed and no redraw is needed.
                initNearStation(getCurPosition(highEntityList));
                break;
            case 7019:
            case 7021:
                // Both failure ids show the same toast and leave the screen as it is.
                ToastUtils.showLongToast(mContext, mContext.getString(R.string.toast_get_data_fail));
                break;
            case 7020:
                eventDetailEntity = (EventDetailEntity) baseEvent.getObject();
                // The detail record adds the station camera image, the location and, when present,
                // the list of nearby stations.
                li_station_img.setVisibility(View.VISIBLE);
                li_bottom.setVisibility(View.VISIBLE);
                tv_bottom.setText("收费站监控");
                simpleDraweeView.setImageURI(eventDetailEntity.getUrl());
                tv_location.setText(eventDetailEntity.getLocation());
                // When the near-station list is shown, the separator line is hidden.
                if (eventDetailEntity.getNearStationList().size() > 0) {
                    li_bottom_list.setVisibility(View.VISIBLE);
                    v_line.setVisibility(View.GONE);
                    if (nearStationAdapter == null) {
                        nearStationAdapter = new NearStationAdapter(mContext, eventDetailEntity.getNearStationList());
                        listView.setAdapter(nearStationAdapter);
                    } else {
                        nearStationAdapter.reSetData(eventDetailEntity.getNearStationList());
                        nearStationAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces highEntity with the entry at the given index and shows each neighbour label only if
     * a neighbour exists on that side; the parameter shadows the field and does not update it.
     */
    public void initNearStation(int curPosition) {
        if (highEntityList == null || highEntityList.size() == 0) {
            return;
        }
        // An index of -1, which getCurPosition returns when nothing matched, exits here and leaves
        // the labels as they are.
        if (curPosition < 0 || curPosition >= highEntityList.size()) return;
        highEntity = highEntityList.get(curPosition);
        tv_near_station_right.setVisibility(View.GONE);
        tv_near_station_left.setVisibility(View.GONE);
        if (curPosition > 0) {
            tv_near_station_left.setText(highEntityList.get(curPosition - 1).getT());
            tv_near_station_left.setVisibility(View.VISIBLE);
        }
        // Entry 0 of a two-entry list shows only the right label, with the title of entry 1.
        if (curPosition < highEntityList.size() - 1) {
            tv_near_station_right.setText(highEntityList.get(curPosition + 1).getT());
            tv_near_station_right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the shown event in the list by matching both eid and occur time; the first match sets
     * curPosition.
     */
    public int getCurPosition(List<HighEventEntity> list) {
        for (int i = 0; i < list.size(); i++) {
            HighEventEntity entity = list.get(i);
            if (highEntity.getEid().equals(entity.getEid()) && highEntity.getOccurTime().equals(entity.getOccurTime())) {
                curPosition = i;
                break;
            }
        }
        // When nothing matches, the previous curPosition is returned, which is -1 on the first
        // load.
        return curPosition;
    }

    /**
     * Moves to the first list entry whose title equals the tapped station name, then redraws.
     */
    public void getCurPosition(String stationName) {
        LogUtils.d(TAG, "curPosition:" + curPosition + ",stationName:" + stationName);
        for (int i = 0; highEntityList != null && i < highEntityList.size(); i++) {
            // This local variable shadows the field, so the field is only changed later by
            // initNearStation.
            HighEventEntity highEntity = highEntityList.get(i);
            if (stationName.equals(highEntity.getT())) {
                curPosition = i;
                break;
            }
        }
        LogUtils.d(TAG, "curPosition:" + curPosition);
        // When no title matches, curPosition keeps its old value and the current entry is redrawn
        // unchanged.
        initNearStation(curPosition);
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter maps the tapped row to a station name, which is then looked up by title in
        // highEntityList.
        getCurPosition(nearStationAdapter.getCurStationName(position));
    }
}
