/*
 * Watches the device's position against geofences fetched from a server and launches a voice
 * reminder activity when a matching fence is entered in the right direction. A handler loop takes
 * a single high-accuracy fix every REQUEST_INTERVAL, and that fix requests fence data through
 * HighSpeedGeoFenceNet on the first run or after moving more than 30 km. Replies arrive as
 * BaseEvents on the EventBus, and their fences are added to the GeoFenceClient with each fence's
 * code as the custom ID. An entry broadcast picks the matching fence and starts continuous
 * location; a fix whose bearing fits the fence direction requests its details, and the details
 * reply starts HighSpeedVoiceRemindActivity. The previous and current fences are saved in SPUtils
 * so that a repeat of the same fence within two hours is suppressed across restarts.
 */
package com.belroria.roadleader.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.sd.util.J_LocationUtil;
import com.sd.util.SPUtils;
import com.belroria.roadleader.activity.HighSpeedVoiceRemindActivity;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighSpeedGeoFenceDetailsEntity;
import com.belroria.roadleader.entity.HighSpeedGeoFenceEntity;
import com.belroria.roadleader.net.HighSpeedGeoFenceDetailsNet;
import com.belroria.roadleader.net.HighSpeedGeoFenceNet;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HighSpeedHintService extends Service implements GeoFenceListener, J_LocationUtil.OnLocationChangedListener, AMapLocationListener {

    public static final String GEOFENCE_BROADCAST_ACTION = "com.belroria.roadleader.geofence.broadcast";

    /**
     * Created in initData and set to null in onDestroy; its fence broadcasts go to
     * mGeoFenceReceiver.
     */
    private GeoFenceClient mGeoFenceClient;

    /**
     * Fences from the last successful fetch; the entry receiver searches this list by code.
     */
    private List<HighSpeedGeoFenceEntity.IbDataBean> mIbDataBeans;

    /**
     * Fence entered and awaiting a bearing check and details reply; it is cleared once the
     * reminder is launched or the reply's rc is "1".
     */
    private HighSpeedGeoFenceEntity.IbDataBean mCurrentGeoFence;

    /**
     * Last fence that passed the repeat check; its previous played time drives the two-hour
     * suppression.
     */
    private HighSpeedGeoFenceEntity.IbDataBean mPreviousGeoFence;

    /**
     * Continuous client, started on fence entry and stopped once the fence is resolved.
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * One-shot client, driven by the handler loop, whose fixes decide when to fetch fence data.
     */
    public AMapLocationClient mLocationClientStartOnce = null;

    private static final int LOCATION_INTERVAL = 1000;
    /**
     * Point of the last fence-data request; it anchors the 30 km distance check and the retry
     * requests.
     */
    private LatLng mPreLatLng;
    private LatLng mCurrentLatLng;
    /**
     * 1000*60*10 = 600,000 ms, which is 10 minutes: the delay between runs of the refresh loop in
     * mHandler.
     */
    public static final int REQUEST_INTERVAL = 1000*60*10;

    public static final int MAX_REQUEST_RETRIES = 5;
    /**
     * Counts fixes that had no usable bearing; the fifth one stops location.
     */
    private int mLocationCount = 0;

    /**
     * Failed fetch attempts since the last success, capped by MAX_REQUEST_RETRIES.
     */
    private int mRequestCount = 0;

    /**
     * Bearing of the latest continuous fix in degrees; a value of 0 counts as having no bearing.
     */
    private float mBearing;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        showToast("绑定HighSpeedHintService");
        // The binder is created lazily once and the same instance is returned for every bind.
        if (mHighSpeedHintHandler == null) {
            mHighSpeedHintHandler = new HighSpeedHintHandler();
        }
        return mHighSpeedHintHandler;
    }

    private HighSpeedHintHandler mHighSpeedHintHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        showToast("HighSpeedHintService已启动");
        initData();
    }

    private void initData(){
        // Restores the fences saved by startHighSpeedHintActivity so the repeat check survives a
        // restart of the service.
        String preGeoJson = SPUtils.getString(this, "preGeoJson");
        if (!StringUtils.isEmpty(preGeoJson))
            mPreviousGeoFence = new Gson().fromJson(preGeoJson, HighSpeedGeoFenceEntity.IbDataBean.class);
        String currentGeoJson = SPUtils.getString(this, "currentGeoJson");
        if (!StringUtils.isEmpty(currentGeoJson))
            mCurrentGeoFence = new Gson().fromJson(currentGeoJson, HighSpeedGeoFenceEntity.IbDataBean.class);

        mGeoFenceClient = new GeoFenceClient(getApplicationContext());
        mGeoFenceClient.setActivateAction(3);
        mGeoFenceClient.setGeoFenceListener(this);
        //地理围栏的广播action
        mGeoFenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);
        // The receiver is registered for connectivity changes too, but it only acts on the
        // geofence action.
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(GEOFENCE_BROADCAST_ACTION);
        registerReceiver(mGeoFenceReceiver, filter);
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(this);
        mLocationClientStartOnce = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(true);
        mLocationClientStartOnce.setLocationOption(mLocationOption);
        // The first fix always requests fences. Later fixes request only when the straight-line
        // distance from the last request point exceeds 30,000 m: at 25 km nothing is sent and
        // mPreLatLng stays put, so gradual movement adds up until 30 km from that point.
        mLocationClientStartOnce.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                mCurrentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                if (mPreLatLng != null){
                    float distance = AMapUtils.calculateLineDistance(mPreLatLng, mCurrentLatLng);
                    if (distance > 30000){
                        mPreLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        new HighSpeedGeoFenceNet(aMapLocation.getLatitude(), aMapLocation.getLongitude(), aMapLocation.getSpeed()).execute(true);
                    }
                }else {
                    mPreLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    new HighSpeedGeoFenceNet(aMapLocation.getLatitude(), aMapLocation.getLongitude(), aMapLocation.getSpeed()).execute(true);
                }
            }
        });
        // Starts the refresh loop; the first one-shot fix is taken immediately.
        mHandler.sendEmptyMessage(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGeoFenceDataCallback(BaseEvent event) {
        if (event.getEventId() == 7050){  //围栏数据拉取成功
            showToast("拉取地理围栏数据成功");
            // A success resets the retry budget, so a later failure gets five fresh retries.
            mRequestCount = 0;
            mIbDataBeans =((HighSpeedGeoFenceEntity)event.getObject()).getIbData();
            if (mIbDataBeans != null )
                for (HighSpeedGeoFenceEntity.IbDataBean bean : mIbDataBeans) {
                    LatLng latLng = bean.getLatLng();
                    DPoint dPoint = new DPoint(latLng.latitude, latLng.longitude);
                    // The bean's code becomes the fence's custom ID, which mGeoFenceReceiver later
                    // matches against this list.
                    mGeoFenceClient.addGeoFence(dPoint, bean.getScope(), bean.getCode());
                }
        }else if (event.getEventId() == 7051){  //围栏数据拉取失败，延时重试
            if (TextUtils.isEmpty(event.getMsg())){
                // Up to MAX_REQUEST_RETRIES (5) retries, each 5 s later, at the last request point
                // with speed 0. The retry is skipped when the failure event carries a message.
                mRequestCount++;
                if (mRequestCount <= MAX_REQUEST_RETRIES)
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(5000);
                                LogUtils.i("-->", "重试请求" + mRequestCount);
                                if (mPreLatLng != null)
                                    new HighSpeedGeoFenceNet(mPreLatLng.latitude, mPreLatLng.longitude, 0).execute(true);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
            }
        }else if (event.getEventId() == 7054){  //围栏详情返回
            HighSpeedGeoFenceDetailsEntity detailsEntity = (HighSpeedGeoFenceDetailsEntity) event.getObject();
            // Replies that arrive after the current fence was cleared are ignored.
            if (detailsEntity == null || TextUtils.isEmpty(detailsEntity.getRc()) || mCurrentGeoFence == null)   return;
            // An rc of "0" fills in the spoken content before launching. An rc of "1" drops the
            // fence from the list and stops location without a reminder. Any other rc, like a
            // failed request, still launches the reminder with whatever content the fence already
            // has.
            if (detailsEntity.getRc().equals("0")) {
                showToast("获取地理围栏详情成功");
                mCurrentGeoFence.setContent(detailsEntity.getContent());
                startHighSpeedHintActivity();
            }else if (detailsEntity.getRc().equals("1")){
                mIbDataBeans.remove(mCurrentGeoFence);
                mCurrentGeoFence = null;
                mLocationClient.stopLocation();
            }else {
                startHighSpeedHintActivity();
            }

        }else if (event.getEventId() == 7055){  //围栏详情请求失败
            startHighSpeedHintActivity();
        }
    }

    @Override
    public void onGeoFenceCreateFinished(List<GeoFence> list, int errorCode, String customId) {
        if (errorCode == 0){
            LogUtils.i("-->", "添加地理围栏成功，当前地理围栏数量："+list.size());
        }else {
            LogUtils.i("-->", "添加地理围栏失败，当前地理围栏数量："+list.size());
        }
    }
    /**
     * Built with the default constructor, so it runs on the thread that creates the service.
     * Message 0 takes one fix and reschedules itself; removing pending 0 messages first keeps a
     * single chain, so only one run is ever queued.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:  //定时单次定位以拉取围栏数据
                    mLocationClientStartOnce.startLocation();
                    if (mHandler.hasMessages(0)){
                        mHandler.removeMessages(0);
                    }
                    mHandler.sendEmptyMessageDelayed(0, REQUEST_INTERVAL);
                    break;
            }
        }
    };

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        showToast("定位成功");
        LogUtils.i("-->", "定位成功");
        if (amapLocation != null) {
            mBearing = amapLocation.getBearing();
            mCurrentLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());

            if (mBearing > 0 && mCurrentGeoFence != null){
                showToast("航向有数据");
                LogUtils.i("-->", "航向有数据");
                if ( mCurrentGeoFence.getDirection().equals("east") ){  //东
                    if (mBearing > 0 && mBearing < 180)
                        new HighSpeedGeoFenceDetailsNet(mCurrentGeoFence.getCode()).execute(true);
                    else
                        mLocationClient.stopLocation();
                } else if (mCurrentGeoFence.getDirection().equals("west")) {  //西
                    if (mBearing > 180)
                        new HighSpeedGeoFenceDetailsNet(mCurrentGeoFence.getCode()).execute(true);
                    else
                        mLocationClient.stopLocation();
                } else if (mCurrentGeoFence.getDirection().equals("south")) {  //南
                    if (mBearing > 90 && mBearing < 270)
                        new HighSpeedGeoFenceDetailsNet(mCurrentGeoFence.getCode()).execute(true);
                    else
                        mLocationClient.stopLocation();
                }else if (mCurrentGeoFence.getDirection().equals("north")){  //北
                    if ( (mBearing > 0 && mBearing < 90) || (mBearing > 270 && mBearing < 360))
                        new HighSpeedGeoFenceDetailsNet(mCurrentGeoFence.getCode()).execute(true);
                    else
                        mLocationClient.stopLocation();
                }else if (mCurrentGeoFence.getDirection().equals("all")){  //全部
                    new HighSpeedGeoFenceDetailsNet(mCurrentGeoFence.getCode()).execute(true);
                }
            }else {
                // Without a bearing, an "all" fence still requests details; other directions wait
                // for a bearing.
                if (mCurrentGeoFence.getDirection().equals("all")){  //全部
                    new HighSpeedGeoFenceDetailsNet(mCurrentGeoFence.getCode()).execute(true);
                }else {
                    // The counter is not reset when a bearing arrives, only after it reaches 5, so
                    // the fifth bearing-less fix overall stops location.
                    mLocationCount++;
                    if (mLocationCount == 5){
                        showToast("一直没有方位角，已停止继续定位");
                        mLocationClient.stopLocation();
                        mLocationCount = 0;
                    }
                }
            }
        }
    }



    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Extras: "event" is the fence status, 1 entry, 2 exit and 4 dwell; only entry acts,
            // the others just log.
            if (action.equals(GEOFENCE_BROADCAST_ACTION)) {
                Bundle bundle = intent.getExtras();
                //获取围栏行为：
                int status = bundle.getInt("event");
                //获取自定义的围栏标识：
                String customId = bundle.getString("customId");
                //获取围栏ID:
                String fenceId = bundle.getString("fenceid");
                //获取当前有触发的围栏对象：
                GeoFence fence = bundle.getParcelable("fence");
                switch (status) {
                    case 1:  //进入
                        showToast("进入地理围栏");
                        LogUtils.i("-->", "进入地理围栏");
                        if (TextUtils.isEmpty(customId)){
                            LogUtils.i("-->", "注意，地理围栏的自定义ID为空");
                            break;
                        }
                        // Cleared before the lookup so that an unknown customId leaves it null,
                        // and then no location is started.
                        mCurrentGeoFence = null;
                        for (HighSpeedGeoFenceEntity.IbDataBean bean : mIbDataBeans) {
                            if (customId.equals(bean.getCode())){
                                mCurrentGeoFence= bean;
                                break;
                            }
                        }
                        if (mCurrentGeoFence != null){
                            // Suppression needs the same code as the previous fence, a recorded
                            // play time and under 7,200,000 ms since it. Re-entering 90 minutes
                            // later returns here, and a different fence replaces the previous one.
                            // After this assignment both fields point to one object, so the play
                            // time stamped in startHighSpeedHintActivity also lands on
                            // mPreviousGeoFence.
                            if (mPreviousGeoFence != null && mCurrentGeoFence.getCode().equals(mPreviousGeoFence.getCode())
                                    && mPreviousGeoFence.getPreviousPlayedTime() > 0
                                    && System.currentTimeMillis() - mPreviousGeoFence.getPreviousPlayedTime() < 2*60*60*1000
                                ) {
                                showToast("重复触发，并且距离上次触发小于2h,直接返回不做处理");
                                return;
                            } else {
                                mPreviousGeoFence = mCurrentGeoFence;
                            }
                            showToast("开始定位");
                            LogUtils.i("-->", "开始定位");
                            mLocationClient.startLocation();
                        }else {
                            LogUtils.i("-->", "没有找到对应的地理围栏");
                        }
                        break;
                    case 2:  //退出
                        LogUtils.i("-->", "退出地理围栏");
                        break;
                    case 4:  //停留
                        LogUtils.i("-->", "停留在地理围栏内10分钟");

                        break;
                    default:
                        break;
                }
            }

        }
    };

    /**
     * Stamps the play time, saves both fences as JSON, and launches the reminder with the fence's
     * content. It then clears the current fence and stops location so no further details requests
     * are sent.
     */
    private void startHighSpeedHintActivity() {
        if (mCurrentGeoFence == null) return;
        mCurrentGeoFence.setPreviousPlayedTime(System.currentTimeMillis());
        if (mPreviousGeoFence != null)// 持久化保存
            SPUtils.putString(this, "preGeoJson", new Gson().toJson(mPreviousGeoFence));
        if (mCurrentGeoFence != null)
            SPUtils.putString(this, "currentGeoJson", new Gson().toJson(mCurrentGeoFence));

        showToast("启动语音提示");
        Intent intent = new Intent(this, HighSpeedVoiceRemindActivity.class);
        intent.putExtra("voiceContent", mCurrentGeoFence.getContent());
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        mCurrentGeoFence = null;
        mLocationClient.stopLocation();
    }


    @Override
    public void onDestroy() {
        showToast("HighSpeedHintService onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mGeoFenceReceiver);
        if (mHandler.hasMessages(0))
            mHandler.removeMessages(0);
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        mGeoFenceClient.removeGeoFence();
        mGeoFenceClient = null;
    }


    /**
     * Binder returned by onBind; a client can launch the reminder activity with fixed test text or
     * stop the service.
     */
    public class HighSpeedHintHandler extends Binder{

        public void showHighSpeedHintCard(){
            Intent intent = new Intent(HighSpeedHintService.this, HighSpeedVoiceRemindActivity.class);
            intent.putExtra("voiceContent", "测试语音提示内容");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        public void stopService(){
            stopSelf();
        }
    }

    /**
     * The body is empty, so every showToast call here has no visible effect; the LogUtils calls
     * carry the diagnostics.
     */
    private void showToast(String content){
    }
}
