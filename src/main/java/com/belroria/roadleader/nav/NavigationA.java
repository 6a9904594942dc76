/*
 * Runs turn-by-turn GPS driving guidance between the coordinates passed in the intent, and speaks
 * its prompts through the XunFei synthesizer. onCreate reads the extras and sets up the map view.
 * When the navigation engine reports it is initialized, a drive route is calculated with the given
 * strategy. On success the total time and distance are cached and GPS navigation starts. Most
 * prompts are spoken only when the previous utterance has finished, tracked by a flag that
 * playText clears and onCompleted sets; location updates go to the application's user object, and
 * onDestroy tears down the view, voice and engine.
 */
package com.belroria.roadleader.nav;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.nav.utils.XunFeiVoiceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航Activity
 */

public class NavigationA extends NavBaseActivity implements SynthesizerListener {
    private AMapNaviView mAmapAMapNaviView;
    private AMap aMap;
    private AMapNaviPath naviPath;
    /**
     * Navigation mode handed to startNavi once a route has been calculated.
     */
    private static final int NAV_TYPE = 1;
    /**
     * Whole-route duration in whole minutes, rounded up; set in onCalculateRouteSuccess and read
     * by the ready prompt.
     */
    private int time;
    /**
     * Route length in kilometres, truncated to one decimal place.
     */
    private double length;
    private String TAG = NavigationA.class.getSimpleName();
    private XunFeiVoiceUtils xunFeiVoiceUtils;
    private RelativeLayout rl_layout;//参考高德地图demo,  下面黑色导航指示的layout
    private int height;//同上,用于适应不同(分辨率)的设备
    private boolean isAMapVoice = true;//是高德语音吗?
    /**
     * playText clears this and onCompleted sets it again, so a prompt that arrives while speech is
     * under way is dropped, not queued.
     */
    private boolean isSpeechFinish = true;//科大讯飞语音播放完毕?
    private boolean isReadyFinish = false;//第一次进入的提示语 是否播放完毕
    private boolean isInitFinish = false;//初始化之后的提示语 是否播放完毕
    private List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();//起点
    private List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();//终点
    private double start_latitude;//开始纬度
    private double start_longitude;//开始经度
    private double end_latitude;//目的地纬度
    private double end_longitude;//目的地经度
    /**
     * Strategy from the driver_type extra, 0 if absent, passed unchanged to calculateDriveRoute.
     */
    private int type;//导航线路类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav);
        context = this;
        initMapNav();//初始化导航对象
        xunFeiVoiceUtils = XunFeiVoiceUtils.getInstance(this);
        xunFeiVoiceUtils.init();//初始化语音组件
        // Registering this activity lets onCompleted reopen the speech gate after each utterance.
        xunFeiVoiceUtils.setmSynthesizerListener(this);//设置语音播放回调监听
        // Missing coordinate extras default to 0.
        end_latitude = getIntent().getDoubleExtra("end_latitude", 0);
        end_longitude = getIntent().getDoubleExtra("end_longitude", 0);
        start_latitude = getIntent().getDoubleExtra("start_latitude", 0);
        start_longitude = getIntent().getDoubleExtra("start_longitude", 0);
        type = getIntent().getIntExtra("driver_type", 0);
        initView(savedInstanceState);

    }

    private void initView(Bundle savedInstanceState) {
        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // One third of the screen height, e.g. a 1920 px tall screen gives a 640 px panel.
        height = dm.heightPixels / 3;
        ViewGroup.LayoutParams layoutParams = rl_layout.getLayoutParams();//设置详细信息面板
        layoutParams.height = height;
        // The panel spans the full width.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rl_layout.setLayoutParams(layoutParams);
        initMapView(savedInstanceState);
    }

    /**
     * 初始化地图信息
     *
     * @param savedInstanceState
     */
    private void initMapView(Bundle savedInstanceState) {
        mAmapAMapNaviView = (AMapNaviView) findViewById(R.id.simplenavimap);//初始化AMapNaviView，如果需要使用黑夜模式需进行设置
        // The navi view needs the activity lifecycle forwarded to it: onCreate here, then
        // onResume, onPause, onSaveInstanceState and onDestroy below.
        mAmapAMapNaviView.onCreate(savedInstanceState);
        mAmapAMapNaviView.setAMapNaviViewListener(this);
        setAmapNaviViewOptions();//该方法用于设置黑夜模式 true为黑夜模式  否  为白天模式
        aMap = mAmapAMapNaviView.getMap();
        if (aMap != null) {
            // Custom location icon with a transparent, zero-width accuracy circle, so the circle
            // is not drawn over the route.
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.mk_transparent));
            myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
            myLocationStyle.strokeWidth(0.0f);// 设置圆形的边框粗细
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationType(2);
            aMap.setMyLocationEnabled(true);
            mAmapAMapNaviView.setAMapNaviViewListener(this);
        }
    }

    @Override
    public void onInitNaviSuccess() {//导航初始化成功,开始路径计算
        super.onInitNaviSuccess();
        // Points come from the extras read in onCreate; each list gets one point here.
        mStartPoints.add(new NaviLatLng(start_latitude, start_longitude));
        mEndPoints.add(new NaviLatLng(end_latitude, end_longitude));
        // No waypoints; the outcome arrives in onCalculateRouteSuccess or onCalculateRouteFailure.
        aMapNavi.calculateDriveRoute(mStartPoints, mEndPoints, null, type);
    }

    @Override
    public void onCalculateRouteSuccess() {//路径计算成功
        super.onCalculateRouteSuccess();
        naviPath = aMapNavi.getNaviPath();
        // Seconds to minutes, rounded up: 125 s gives (125 + 59) / 60 = 3, and 120 s gives 179 /
        // 60 = 2.
        time = (naviPath.getAllTime() + 59) / 60;//格式化时间为分钟
        // Metres to kilometres, truncated rather than rounded: 12389 m gives 12.389 * 10 = 123.89,
        // cast to 123, divided back to 12.3.
        length = (int) ((naviPath.getAllLength() / 1000.0) * 10) / 10.0;//公里单位,保留一位小数
        // Time and length are cached before navigation starts because the ready prompt in
        // onGetNavigationText reads them.
        aMapNavi.startNavi(NAV_TYPE);//GPS导航
        aMapNavi.startGPS();
    }

    /**
     * Builds fresh options on each call; runs from initMapView and again from every onResume, and
     * does nothing until the view has been found.
     */
    private void setAmapNaviViewOptions() {
        if (mAmapAMapNaviView == null) {
            return;
        }

        AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
        viewOptions.setSettingMenuEnabled(false);
        viewOptions.setNaviNight(false);
        viewOptions.setReCalculateRouteForYaw(true);
        viewOptions.setReCalculateRouteForTrafficJam(true);
        viewOptions.setTrafficInfoUpdateEnabled(true);
        viewOptions.setCameraInfoUpdateEnabled(true);
        viewOptions.setScreenAlwaysBright(true);
        viewOptions.setCrossDisplayShow(false);
        viewOptions.setTrafficLine(false);
        mAmapAMapNaviView.setViewOptions(viewOptions);
    }

    @Override
    public void onNaviCancel() {
        // Finishing leads to onDestroy, which stops navigation and GPS and releases the engine.
        finish();
    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
        // Null updates are ignored; otherwise the current coordinate becomes the user's centre
        // position in the application-wide user object.
        if (aMapNaviLocation != null) {
            NaviLatLng coord = aMapNaviLocation.getCoord();
            LatLng naviLatLng = new LatLng(coord.getLatitude(), coord.getLongitude());
            RoadApplication.getInstance().mUser.setCenterLatLng(naviLatLng);
        }
    }

    @Override
    public void onGetNavigationText(int type, String s) {
        // The first prompt containing 开始导航 is spoken unchanged and marks initialization done, but
        // only if speech is idle; if busy, isInitFinish stays false so the next such prompt gets
        // another chance.
        if (!isInitFinish && s.contains("开始导航")) {
            if (isSpeechFinish) {
                isAMapVoice = true;
                playText(s);
                isInitFinish = true;
            }
        } else if (isInitFinish && s.contains("开始导航")) {
            String replannedText = s.replace("开始导航", "路径重新规划成功");//路径规划成功,正常用语
            if (isSpeechFinish) {
                isAMapVoice = true;
                playText(replannedText);
            }
        } else if (s.contains("出发") && !isReadyFinish) {//高德提示语
            String readyText = "导航准备完毕，全程" + length + "公里，预计" + time + "分钟";
            isAMapVoice = true;
            playText(readyText);
            isReadyFinish = true;
        } else {//其他情况,高德默认的提示语
            // Every other prompt is passed through as is, when speech is idle.
            if (isSpeechFinish) {
                isAMapVoice = true;
                playText(s);
            }
        }
    }

    /**
     * This and the two reroute handlers below speak a fixed message, skipped if something is still
     * being spoken.
     */
    @Override
    public void onCalculateRouteFailure(int i) {
        if (isSpeechFinish) {
            isAMapVoice = true;
            playText("路径计算失败，请检查网络或输入参数");
        }
    }

    @Override
    public void onReCalculateRouteForYaw() {
        if (isSpeechFinish) {
            isAMapVoice = true;
            playText("您已偏航");
        }
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        if (isSpeechFinish) {
            isAMapVoice = true;
            playText("前方路线拥堵，路线重新规划");
        }
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onSpeakBegin() {

    }

    @Override
    public void onBufferProgress(int i, int i1, int i2, String s) {

    }

    @Override
    public void onSpeakPaused() {

    }

    @Override
    public void onSpeakResumed() {

    }

    @Override
    public void onSpeakProgress(int i, int i1, int i2) {

    }

    /**
     * Runs for every finished utterance, error or not, since the error is not inspected, so the
     * speech gate always reopens.
     */
    @Override
    public void onCompleted(SpeechError error) {
        //语音播放完毕之后的设置
        isSpeechFinish = true;
        if (isAMapVoice) {//高德播放完毕
            isAMapVoice = false;
        }
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity through onNaviCancel before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onNaviCancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the navi view keep its state across activity recreation.
        mAmapAMapNaviView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        // View options are reapplied on every resume, before the navi view resumes.
        setAmapNaviViewOptions();//设置高德配置信息
        mAmapAMapNaviView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mAmapAMapNaviView.onPause();
    }

    private void playText(String text) {
        // The gate is closed before synthesis starts so overlapping prompts are skipped until
        // onCompleted.
        isSpeechFinish = false;
        xunFeiVoiceUtils.playText(text);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAmapAMapNaviView != null) {
            mAmapAMapNaviView.onDestroy();
        }
        if (xunFeiVoiceUtils != null) {
            xunFeiVoiceUtils.onDestroy();
        }
        // Listener removed first so no navigation callbacks reach this activity while navigation
        // and GPS stop and the engine is released.
        if (aMapNavi != null) {
            aMapNavi.removeAMapNaviListener(this);
            aMapNavi.stopNavi();
            aMapNavi.stopGPS();
            aMapNavi.destroy();
        }
    }
}
