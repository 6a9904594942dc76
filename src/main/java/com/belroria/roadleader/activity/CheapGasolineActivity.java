/*
 * Shows discount gas stations for one city on an AMap map, together with the user's fuel balance
 * and a QR code dialog. Two inputs arrive asynchronously: the city code, from a one-shot location
 * fix or from the city picker's result, and the station list, which network tasks post as
 * BaseEvent objects over EventBus. showMarkers draws only once both are present, so each path
 * calls it and the later arrival draws. Every onResume refetches stations, plus the balance when
 * logged in, and moves the user's marker. The inner QRCodeDialog shows the fetched QR image, can
 * request a new one, and saves it to external storage on a long press.
 */
package com.belroria.roadleader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.J_CustomeApplication;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sd.activity.J_LoginWithCode;
import com.sd.activity.me.J_BindPhone;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.CityListDao;
import com.belroria.roadleader.entity.CheapGasEntity;
import com.belroria.roadleader.entity.CheapGasolineBalanceEntity;
import com.belroria.roadleader.entity.CityEntity;
import com.belroria.roadleader.entity.GasQRCodeEntity;
import com.belroria.roadleader.entity.GasStationEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.GasolineBalanceNet;
import com.belroria.roadleader.net.GasolineQRCodeNet;
import com.belroria.roadleader.net.GasolineStationNet;
import com.belroria.roadleader.utils.FileDownloadUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.CheapGasolineMapWidget;
import com.belroria.roadleader.view.interphone.InterphoneFloatButtonWidget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 便宜加油
 **/
public class CheapGasolineActivity extends BaseActivity implements View.OnClickListener
        , InterphoneFloatButtonWidget.OnInterphoneFloatButtonClickListener, AMapLocationListener {

    private MapView vMapView;
    private InterphoneFloatButtonWidget vFloatButtonWidget;
    private TextView vBalance;
    private TextView vSelectedCity;

    private AMap mAMap;
    private CheapGasolineMapWidget vCheapGasolineMapWidget;
    /**
     * Latest station payload from event 7056. It stays null until the first success, and while it
     * is null the select-city and recharge buttons start a refetch instead of opening their
     * screens.
     */
    private CheapGasEntity mCheapGasEntity;
    private AMapLocationClient mLocationClient;
    /**
     * Name and code of the chosen city, set by the location fix or by the picker result;
     * showMarkers matches the code against each CitylstBean code.
     */
    private String mLocationCity;
    private String mLocationCityCode;
    private Marker myLocMarker;
    private User mUser;
    private GasQRCodeEntity mGasQRCodeEntity;
    /**
     * Created once in initData and reused for every QR result, so show() simply reopens it with a
     * new image.
     */
    private QRCodeDialog mQrCodeDialog;
    /**
     * Set by showMarkers. It ends true only when the last scan found the chosen city code, and it
     * decides which city name and code the recharge screen receives.
     */
    private boolean isHaveCityOnServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheap_gasoline);
        // Registered before onResume starts any network task, so events 7056, 7058 and 7007 reach
        // the subscriber methods; unregistration happens in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        // The MapView needs onCreate after initView has assigned it and before initData calls
        // getMap, and it takes the saved state so the map restores.
        vMapView.onCreate(savedInstanceState);
        initData();
    }

    private void initView() {
        findViewById(R.id.cheapGasoline_back).setOnClickListener(this);
        vMapView = (MapView) findViewById(R.id.cheapGasoline_mapView);
        vFloatButtonWidget = (InterphoneFloatButtonWidget) findViewById(R.id.cheapGasoline_floatButton);
        vBalance = (TextView) findViewById(R.id.cheapGasoline_balance);
        findViewById(R.id.cheapGasoline_myQrCode).setOnClickListener(this);
        findViewById(R.id.cheapGasoline_recharge).setOnClickListener(this);
        findViewById(R.id.cheapGasoline_myOrder).setOnClickListener(this);
        findViewById(R.id.cheapGasoline_selectCity).setOnClickListener(this);
        vSelectedCity = (TextView) findViewById(R.id.cheapGasoline_selectCity);
    }

    private void initData() {
        mAMap = vMapView.getMap();
        UiSettings uiSettings = mAMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);   //不显示地图上的缩放按钮
        uiSettings.setRotateGesturesEnabled(false);   //不允许旋转手势指令
        uiSettings.setTiltGesturesEnabled(false);   //不允许倾斜（俯视）手势指令

        mUser = RoadApplication.getInstance().mUser;
        // Centres on the city GPS held by the application's user at zoom 14, before any location
        // fix arrives.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUser.getLocatedCityGPS(), 14f));
        vCheapGasolineMapWidget = new CheapGasolineMapWidget(this, mAMap);
        vFloatButtonWidget.setOnInterphoneFloatButtonClickListener(this);

        mQrCodeDialog = new QRCodeDialog(this);

        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(this);
        // Only one fix is used: onLocationChanged stops the client after its first callback.
        mLocationClient.startLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cheapGasoline_back:
                finish();
                break;
            case R.id.cheapGasoline_selectCity:
                // With no station data there is nothing to hand to the picker, so the tap starts a
                // refetch and the user must tap again once it arrives.
                if (mCheapGasEntity == null) {
                    refreshGasStationMarkers();
                    break;
                }
                // Request code 100 is the value onActivityResult checks before it reads back the
                // chosen name and code.
                startActivityForResult(new Intent(this, CheapGasSelectCityActivity.class)
                        .putExtra("json", new Gson().toJson(mCheapGasEntity)), 100);

                break;
            case R.id.cheapGasoline_myQrCode:
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivity(new Intent(this, J_LoginWithCode.class)
                            .putExtra("flag", true));
                    break;
                }
                // The second argument is 0 here and 1 from the dialog's re-create button. The
                // outcome comes back as event 7007 or 7008 in onLoadGasQRCode.
                new GasolineQRCodeNet(mUser.getJ_Usr().getId(),0).execute(true);
                break;
            case R.id.cheapGasoline_recharge:
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivity(new Intent(this, J_LoginWithCode.class)
                            .putExtra("flag", true));
                    break;
                }
                if (mCheapGasEntity == null) {
                    refreshGasStationMarkers();
                    break;
                }
                // If the chosen city was not found in the station list, the recharge screen gets
                // the placeholder name 城市选择 and an empty code. For example, a located code missing
                // from getCitylst sends name 城市选择 and code "" while currentCityCode still carries
                // the user's located city code.
                startActivity(new Intent(this, CheapGasolineChargeActivity.class)
                        .putExtra("name", isHaveCityOnServer?mLocationCity:"城市选择")
                        .putExtra("code", isHaveCityOnServer?mLocationCityCode:"")
                        .putExtra("currentCityCode", mUser.getLocatedCityCode())
                        .putExtra("json", new Gson().toJson(mCheapGasEntity)));
                break;
            case R.id.cheapGasoline_myOrder:
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivity(new Intent(this, J_LoginWithCode.class)
                            .putExtra("flag", true));
                    break;
                }
                startActivity(new Intent(this, CheapGasolineChargeLogActivity.class));
                break;
        }
    }

    @Override
    public void onInterphoneFloatButtonClick(View v) {
        switch (v.getId()) {
            case R.id.interphone_refresh:
                // Old markers are cleared first so a slow or failed refetch doesn't leave stale
                // stations on the map.
                vCheapGasolineMapWidget.removeAllGasStationMarker();
                refreshGasStationMarkers();
                break;
            case R.id.interphone_location:
                mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        mUser.getLocatedCityGPS(), 14f));
                break;
        }
    }

    /**
     * 刷新加油站和余额信息
     */
    public void refreshGasStationMarkers() {
        // The spinner is cleared by event 7056 or 7057; a balance result alone does not clear it.
        vFloatButtonWidget.setRefreshing(true);
        if (J_CustomeApplication.get().isLogin()) {
            // The two requests run independently, so their results (7056 and 7058) can arrive in
            // either order. Both write vBalance, and the later one's text is what stays.
            new GasolineStationNet(mUser.getJ_Usr().getId(), mUser.getLocatedCityCode()).execute(true);
            new GasolineBalanceNet(mUser.getJ_Usr().getId()).execute(true);
        } else {
            // When logged out, the station request goes with an empty user id and no balance
            // request is made.
            new GasolineStationNet("", mUser.getLocatedCityCode()).execute(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with a non-null Intent is used; the result code is not checked, so
        // any returned Intent replaces the city.
        if (requestCode == 100 && data != null) {
            mLocationCity = data.getStringExtra("name");
            mLocationCityCode = data.getStringExtra("code");
            // If stations haven't loaded yet, showMarkers returns early and the 7056 handler draws
            // them later.
            showMarkers();
        }
    }

    private void showMarkers() {
        // Both async inputs must be present; otherwise nothing is drawn and the existing markers
        // stay.
        if (TextUtils.isEmpty(mLocationCityCode) || mCheapGasEntity == null) {
            return;
        }
        vCheapGasolineMapWidget.removeAllGasStationMarker();
        List<GasStationEntity> gasStationEntities = new ArrayList<>();
        // isHaveCityOnServer is rewritten on every non-matching entry and ends true only on the
        // break. For example, with codes [A, B] and B chosen, it is false after A, then true at B,
        // and B's business list is drawn. With no match, an empty list is drawn and vSelectedCity
        // keeps its text. An empty citylst leaves the flag at its previous value.
        for (CheapGasEntity.CitylstBean citylstBean : mCheapGasEntity.getCitylst()) {
            if (!TextUtils.isEmpty(citylstBean.getCitycode()) &&
                    citylstBean.getCitycode().equals(mLocationCityCode)) {
                isHaveCityOnServer = true;
                gasStationEntities = citylstBean.getBusiness();
                vSelectedCity.setText(mLocationCity);
                break;
            }else{
                isHaveCityOnServer = false;
            }
        }
        if(!isHaveCityOnServer){

        }
        vCheapGasolineMapWidget.addAllGasStationMarker(gasStationEntities);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadGasStationData(BaseEvent baseEvent) {
        // Event ids are shared across the app's BaseEvent posts, so each handler reacts only to
        // its own ids and ignores the rest.
        if (baseEvent.getEventId() == 7056) {   //加载加油站markers成功
            vFloatButtonWidget.setRefreshing(false);
            mCheapGasEntity = (CheapGasEntity) baseEvent.getObject();
            // The city code may still be unknown here; the location or picker path calls
            // showMarkers once it is set.
            if (!TextUtils.isEmpty(mLocationCityCode)) {
                showMarkers();
            }
            // The balance is shown only when the bind section and its balance exist, with the
            // account name as a prefix when it is present. For example, name X and balance 10 give
            // "X余额:10元", and an empty name gives "余额:10元".
            if (mCheapGasEntity.getBind() != null && mCheapGasEntity.getBind().getBalance() != null) {
                if (TextUtils.isEmpty(mCheapGasEntity.getBind().getAccountname()))
                    vBalance.setText("余额:" + mCheapGasEntity.getBind().getBalance() + "元");
                else
                    vBalance.setText(mCheapGasEntity.getBind().getAccountname() + "余额:" + mCheapGasEntity.getBind().getBalance() + "元");
            }
        } else if (baseEvent.getEventId() == 7057) {   //加载加油站markers失败
            if (!StringUtils.isEmpty(baseEvent.getMsg()))
                Toast.makeText(CheapGasolineActivity.this, baseEvent.getMsg(), Toast.LENGTH_SHORT).show();
            vFloatButtonWidget.setRefreshing(false);
        }else if (baseEvent.getEventId() == 7058) {    //余额
            // Each balance entry is written into vBalance as "shkmc: zhye" followed by a newline,
            // and the last entry's text is the one left showing.
            CheapGasolineBalanceEntity entity =  (CheapGasolineBalanceEntity) baseEvent.getObject();
            if (entity != null && entity.getMsg() != null && entity.getMsg().size()>0) {
                for (CheapGasolineBalanceEntity.MsgBean msgBean:entity.getMsg()) {
                    vBalance.setText(msgBean.getShkmc()+": "+msgBean.getZhye()+"\n");
                }
            }
        }else if (baseEvent.getEventId() == 7059) {    //余额
        }
    }

    //==================二维码============================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadGasQRCode(BaseEvent baseEvent){
        if(baseEvent.getEventId()==7007){
            mGasQRCodeEntity = (GasQRCodeEntity) baseEvent.getObject();
            String qrCodeUrl = mGasQRCodeEntity.getDownloadUrl();
            if(!TextUtils.isEmpty(baseEvent.getTag()) && baseEvent.getTag().equals("1"))
                ToastUtils.showStringToast(this,getResources().getString(R.string.gasStation_recreate_qrCode));
            // A timestamp query is appended so the URL differs on every call, and Glide fetches
            // the regenerated image instead of reusing one cached under the same address.
            qrCodeUrl = qrCodeUrl+ "?"+ String.valueOf(System.currentTimeMillis());
            mQrCodeDialog.setImageUrl(qrCodeUrl);
            mQrCodeDialog.show();
        }else if(baseEvent.getEventId()==7008){
            // The message carries a result code string: "201" opens the bind-phone prompt, the
            // second string opens the plate screen, and any other value is ignored without
            // feedback.
            String rc = baseEvent.getMsg();
            if(rc.equals("201")){   //生成二维码需要用户的账号绑定手机号
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.j_tip))
                        .setMessage("生成二维码需要您的帐号绑定手机号")
                        .setNegativeButton(android.R.string.cancel,null)
                        .setPositiveButton(R.string.gasStation_goBindPhoneNum, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(CheapGasolineActivity.this, J_BindPhone.class)
                                        .putExtra("bind",true));
                            }
                        })
                        .show();
            }else if(rc.equals("xxwsbz")){  //用户账号没有车牌号
                // Both prompts use the gasStation_goBindPhoneNum label for their positive button,
                // but this one opens AddPlateNumberActivity.
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.j_tip))
                        .setMessage("生成二维码需要您绑定车牌信息")
                        .setNegativeButton(android.R.string.cancel,null)
                        .setPositiveButton(R.string.gasStation_goBindPhoneNum, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(CheapGasolineActivity.this, AddPlateNumberActivity.class));
                            }
                        })
                        .show();
            }
            return;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The city name from the fix is turned into a local CityEntity through CityListDao. If
        // there is no match or the code is empty, a toast asks for manual selection and the
        // previous city is kept.
        String cityName = aMapLocation.getCity();
        CityEntity cityEntity = CityListDao.getCityEntity(cityName);
        if (cityEntity == null || TextUtils.isEmpty(cityEntity.code)) {
            Toast.makeText(this, "定位失败，请手动选择您所在的城市", Toast.LENGTH_SHORT).show();
        } else {
            mLocationCity = cityEntity.name;
            mLocationCityCode = cityEntity.code;
            showMarkers();
        }
        // The client stops after the first callback, whether it succeeded or failed, so later
        // movement does not change the city.
        mLocationClient.stopLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vMapView.onResume();
        // Refetching on every resume updates stations and balance after the user returns from the
        // login, recharge or bind screens.
        refreshGasStationMarkers();
        showMyPosition();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The location client is stopped and destroyed before the map, so no listener callback
        // reaches this activity after it is torn down.
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        vMapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map's state is saved with the activity's, and vMapView.onCreate restores it.
        vMapView.onSaveInstanceState(outState);
    }

    /**
     * One marker is reused: it is added on the first call and moved afterwards, so repeated
     * resumes don't stack markers. Nothing happens while the map or the user's city GPS is null.
     */
    void showMyPosition() {
        if (mAMap != null) {
            LatLng myLocation = RoadApplication.getInstance().mUser.getLocatedCityGPS();
            if (null != myLocation) {
                if (myLocMarker == null) {
                    myLocMarker = mAMap.addMarker(new MarkerOptions().
                            position(myLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.mk_location)));
                } else {
                    myLocMarker.setPosition(myLocation);
                }
            }
        }
    }

    /**
     * A non-static inner class, because it reads the activity's mUser and mGasQRCodeEntity when
     * regenerating or saving the code.
     */
    class QRCodeDialog extends Dialog implements View.OnClickListener, View.OnLongClickListener {
        private Context mContext;
        private View view;
        private ImageView vImage;//二维码图片

        public QRCodeDialog(Context context) {
            super(context);
            mContext = context;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.j_fade_scale_dialog_style);
            // An empty BitmapDrawable draws nothing, so only the inflated layout shows instead of
            // the default dialog frame.
            window.setBackgroundDrawable(new BitmapDrawable());
            view = this.getLayoutInflater().inflate(R.layout.dialog_qrcode, null);
            setContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            vImage = (ImageView) view.findViewById(R.id.qrCode_image);
            vImage.setOnLongClickListener(this);
            view.findViewById(R.id.qrCode_reCreate).setOnClickListener(this);
        }

        /**
         * 二维码图片路径
         *
         * @param url
         */
        public void setImageUrl(String url) {
            // Glide loads asynchronously into vImage, so the dialog can appear before the image
            // does.
            Glide.with(mContext).load(url).into(vImage);
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed first; a successful regeneration arrives as event 7007,
            // which sets the new URL and shows the dialog again.
            this.dismiss();
            new GasolineQRCodeNet(mUser.getJ_Usr().getId(),1).execute(true);
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()){
                case R.id.qrCode_image:
                    // Long presses before the first 7007 result do nothing, because there is no
                    // download URL yet.
                    if(mGasQRCodeEntity!=null){
                        new AlertDialog.Builder(CheapGasolineActivity.this)
                                .setTitle("提示")
                                .setMessage("保存图片到本地")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Saves from the entity's URL as returned, without the
                                        // timestamp suffix added for display.
                                        String url = mGasQRCodeEntity.getDownloadUrl();
                                        //创建保存路径
                                        File folder = new File(Environment.getExternalStorageDirectory() + File.separator+"Pictures"+File.separator+"Northwind"+File.separator);
                                        if (!folder.exists())
                                            folder.mkdirs();
                                        // The current millisecond is the file name, so each save
                                        // makes a new file; the delete branch only covers a
                                        // same-millisecond collision.
                                        File file = new File(Environment.getExternalStorageDirectory() + File.separator+"Pictures"+File.separator+"Northwind"+File.separator+System.currentTimeMillis()+".jpg");
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        try {
                                            // If createNewFile returns false, nothing is
                                            // downloaded and no message is shown.
                                            if (file.createNewFile()) {
                                                // saveImageToLocal returns a success flag; on false
                                                // the user sees no message and the empty file stays.
                                                boolean isSuccess = FileDownloadUtil.saveImageToLocal(url, file);
                                                if(isSuccess){
                                                    ToastUtils.showStringToast(CheapGasolineActivity.this,"下载成功");
                                                    //发送广播通知刷新图库
                                                    CheapGasolineActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
                                                }
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            ToastUtils.showStringToast(CheapGasolineActivity.this,"创建文件失败");
                                        }
                                    }
                                })
                                .setNegativeButton("取消",null)
                                .show();
                    }
                    break;
            }
            // Returning false leaves the long click unconsumed, so other handlers of that event on
            // the image still run.
            return false;
        }
    }
}
