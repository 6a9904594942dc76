/*
 * Shows gas stations for one city on an AMap map, along with a balance label and links to the QR
 * code, order and recharge screens. GasStationNet requests the station data and returns it through
 * EventBus. A one-shot AMap location fix picks the city, and CheapGasSelectCityActivity can
 * replace it through onActivityResult. showMarkers draws only once both the station list and a
 * city code are present, so whichever of them arrives last triggers the drawing. The recharge
 * button reads the shared state that showMarkers leaves in isHaveCityOnServer, mLocationCity and
 * mLocationCityCode.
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
import com.belroria.roadleader.entity.CityEntity;
import com.belroria.roadleader.entity.GasQRCodeEntity;
import com.belroria.roadleader.entity.GasStationEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.GasQRCodeNet;
import com.belroria.roadleader.net.GasStationNet;
import com.belroria.roadleader.utils.FileDownloadUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.CheapGasMapWidget;
import com.belroria.roadleader.view.interphone.InterphoneFloatButtonWidget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheapGasActivity extends BaseActivity implements View.OnClickListener, InterphoneFloatButtonWidget.OnInterphoneFloatButtonClickListener, AMapLocationListener {

    private Marker myLocMarker;
    CheapGasMapWidget vCheapGasWidget;
    MapView vMapView;
    InterphoneFloatButtonWidget vFloatButtonWidget;
    AMap mAMap;
    User mUser;
    String mLocationCityCode;
    String mLocationCity;
    QRCodeDialog mQrCodeDialog;
    /**
     * Holds the latest QR code result; the dialog's long-press save reads its download URL.
     */
    GasQRCodeEntity mGasQRCodeEntity;
    TextView vBalance;
    private TextView vSelectedCity;
    private CheapGasEntity mCheapGasEntity;
    /**
     * Set by showMarkers to true only when the chosen city code matched an entry in the server
     * city list; the recharge button uses it to decide whether to pass that city on.
     */
    private boolean isHaveCityOnServer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheap_gas);
        // initView must run first because it assigns vMapView, and MapView.onCreate must run
        // before initData calls getMap.
        initView();
        vMapView.onCreate(savedInstanceState);
        initData();
    }

    private void initView() {
        vMapView = (MapView) findViewById(R.id.cheapGas_mapView);
        vFloatButtonWidget = (InterphoneFloatButtonWidget) findViewById(R.id.cheapGas_floatButton);
        vBalance = (TextView) findViewById(R.id.cheapGas_balance);
        vFloatButtonWidget.setOnInterphoneFloatButtonClickListener(this);
        findViewById(R.id.cheapGas_back).setOnClickListener(this);
        findViewById(R.id.cheapGas_myQrCode).setOnClickListener(this);
        findViewById(R.id.cheapGas_myOrder).setOnClickListener(this);
        findViewById(R.id.cheapGas_recharge).setOnClickListener(this);
        vSelectedCity = (TextView) findViewById(R.id.cheapGas_selectCity);
        vSelectedCity.setOnClickListener(this);
    }

    private void initData() {
        // Registration lets the two @Subscribe handlers receive results from GasStationNet and
        // GasQRCodeNet; onDestroy unregisters.
        EventBus.getDefault().register(this);
        mAMap = vMapView.getMap();
        UiSettings uiSettings = mAMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);

        vCheapGasWidget = new CheapGasMapWidget(CheapGasActivity.this, mAMap);
        mUser = RoadApplication.getInstance().mUser;
        // Starts centred on the user's stored located-city GPS at zoom 14, the same view the
        // location button restores.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mUser.getLocatedCityGPS(), 14));

        // The spinner stays on until event 7003 or 7004 arrives; the request itself is sent from
        // onResume.
        vFloatButtonWidget.setRefreshing(true);

        mQrCodeDialog = new QRCodeDialog(this);

        // Location is used only to resolve a city name, and onLocationChanged stops the client
        // after the first callback.
        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(this);
        mLocationClient.startLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cheapGas_back:
                finish();
                break;
            case R.id.cheapGas_selectCity:
                // Without station data there is nothing to hand to the city picker, so the tap
                // retries the load instead.
                if(mCheapGasEntity == null) {
                    refreshGasStationMarkers();
                    break;
                }
                // The whole entity travels as JSON; request code 100 is what onActivityResult
                // matches.
                startActivityForResult(new Intent(this, CheapGasSelectCityActivity.class).putExtra("json", new Gson().toJson(mCheapGasEntity)), 100);
                break;
            case R.id.cheapGas_myQrCode:
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivity(new Intent(CheapGasActivity.this, J_LoginWithCode.class).putExtra("flag", true));
                    break;
                }
                // The second argument is 0 here and 1 from the dialog's re-create button; the
                // reply arrives as event 7007 or 7008.
                new GasQRCodeNet(mUser.getJ_Usr().getId(), 0).execute(true);
                break;
            case R.id.cheapGas_recharge:
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivity(new Intent(CheapGasActivity.this, J_LoginWithCode.class).putExtra("flag", true));
                    break;
                }
                if(mCheapGasEntity == null){
                    refreshGasStationMarkers();
                    break;
                }
                // If the current city was not found in the server list, a placeholder label and an
                // empty code are passed instead of the city.
                startActivity(new Intent(CheapGasActivity.this, CheapChargeActivity.class)
                        .putExtra("name", isHaveCityOnServer ?  mLocationCity: "城市选择")
                        .putExtra("code", isHaveCityOnServer ? mLocationCityCode: "")
                        .putExtra("currentCityCode", mUser.getLocatedCityCode())
                        .putExtra("json",new Gson().toJson(mCheapGasEntity)));
                break;
            case R.id.cheapGas_myOrder:
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivity(new Intent(CheapGasActivity.this, J_LoginWithCode.class).putExtra("flag", true));
                    break;
                }
                startActivity(new Intent(CheapGasActivity.this, CheapChargeLogActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; the picker's back button finishes without setResult, so data
        // is null and nothing changes.
        if(requestCode == 100 && data != null){
            mLocationCity = data.getStringExtra("name");
            mLocationCityCode = data.getStringExtra("code");
            // The picked city replaces the located one for marker display only;
            // refreshGasStationMarkers still requests by the user's located city code.
            showMarkers();
        }
    }

    @Override
    public void onInterphoneFloatButtonClick(View v) {
        switch (v.getId()) {
            case R.id.interphone_refresh:
                // Old markers are cleared before the reload, so stale stations are not left on the
                // map.
                vCheapGasWidget.removeAllGasStationMarker();
                refreshGasStationMarkers();
                break;
            case R.id.interphone_location:
                // Recentres on the stored located-city GPS, not on the fix from onLocationChanged.
                mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mUser.getLocatedCityGPS(), 14));
                break;
        }
    }

    /**
     * Always requests by the user's located city code; a logged-out user sends an empty id.
     */
    public void refreshGasStationMarkers() {
        vFloatButtonWidget.setRefreshing(true);
        if (J_CustomeApplication.get().isLogin())
            new GasStationNet(mUser.getJ_Usr().getId(), mUser.getLocatedCityCode()).execute(true);
        else
            new GasStationNet("", mUser.getLocatedCityCode()).execute(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadGasStationData(BaseEvent baseEvent) {
        // Event 7003 carries a CheapGasEntity; 7004 is the failure path with an optional message.
        if (baseEvent.getEventId() == 7003) {
            vFloatButtonWidget.setRefreshing(false);
            mCheapGasEntity = (CheapGasEntity) (baseEvent.getObject());
            // Markers are drawn here only if a city code is already known; otherwise the location
            // callback or the picker draws them later.
            if(!TextUtils.isEmpty(mLocationCityCode)){
                showMarkers();
            }
            // The label changes only when both bind and balance are present; a non-empty account
            // name is put in front, so name "A" with balance "50" shows "A余额:50元".
            if(mCheapGasEntity.getBind() != null  && mCheapGasEntity.getBind().getBalance() != null){
                if(TextUtils.isEmpty(mCheapGasEntity.getBind().getAccountname()))
                    vBalance.setText("余额:" + mCheapGasEntity.getBind().getBalance() + "元");
                else
                    vBalance.setText(mCheapGasEntity.getBind().getAccountname()+ "余额:" + mCheapGasEntity.getBind().getBalance() + "元");
            }
        } else if (baseEvent.getEventId() == 7004) {
            if (!StringUtils.isEmpty(baseEvent.getMsg())) {
                Toast.makeText(this, baseEvent.getMsg(), Toast.LENGTH_SHORT).show();
            }
            vFloatButtonWidget.setRefreshing(false);
        }
    }

    private AMapLocationClient mLocationClient;
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The city name is looked up in CityListDao; when there is no entry or its code is empty,
        // a toast is shown and the previous city code is kept.
        String cityName = aMapLocation.getCity();
        CityEntity cityEntity = CityListDao.getCityEntity(cityName);
        if (cityEntity == null || TextUtils.isEmpty(cityEntity.code)) {
            Toast.makeText(this, "定位失败，请手动选择您所在的城市", Toast.LENGTH_SHORT).show();
        }else {
            mLocationCity = cityEntity.name;
            mLocationCityCode = cityEntity.code;
            showMarkers();
        }
        // Stops after the first fix, whether or not a city was found.
        mLocationClient.stopLocation();
    }

    private void showMarkers() {
        // Called from the location callback, event 7003 and the picker result; whichever of these
        // supplies the last missing input draws the markers.
        if (TextUtils.isEmpty(mLocationCityCode) || mCheapGasEntity == null) return;

        vCheapGasWidget.removeAllGasStationMarker();
        List<GasStationEntity> gasStationEntities = new ArrayList<>();
        // The first entry whose citycode equals mLocationCityCode wins: it sets the flag to true
        // and breaks, while each non-matching entry sets it to false. For codes [A, B] with B
        // chosen, A sets false, then B sets true, B's stations are drawn and the label shows the
        // city name. An empty citylst leaves the flag as it was.
        for (CheapGasEntity.CitylstBean citylstBean : mCheapGasEntity.getCitylst()) {
            if (!TextUtils.isEmpty(citylstBean.getCitycode()) && citylstBean.getCitycode().equals(mLocationCityCode)) {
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
        // With no match the list is still the empty one, so after clearing, no station markers
        // appear.
        vCheapGasWidget.addAllGasStationMarker(gasStationEntities);


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadGasQRCode(BaseEvent baseEvent) {
        if (baseEvent.getEventId() == 7007) {
            mGasQRCodeEntity = (GasQRCodeEntity) baseEvent.getObject();
            String qrCodeUrl = mGasQRCodeEntity.getDownloadUrl();
            // When the event tag is "1", a resource-string toast is shown before the dialog.
            if (!TextUtils.isEmpty(baseEvent.getTag()) && baseEvent.getTag().equals("1")) {
                ToastUtils.showStringToast(this, getResources().getString(R.string.gasStation_recreate_qrCode));
            }
            // Adding the current millis as a query makes every load a distinct URL, so Glide
            // fetches the image again instead of reusing a cached copy of the same address.
            qrCodeUrl = qrCodeUrl + "?" + String.valueOf(System.currentTimeMillis());
            mQrCodeDialog.setImageUrl(qrCodeUrl);
            mQrCodeDialog.show();
        } else if (baseEvent.getEventId() == 7008) {
            // Only "201" and "xxwsbz" open a dialog; any other message shows nothing.
            String rc = baseEvent.getMsg();
            // "201" offers J_BindPhone, "xxwsbz" offers AddPlateNumberActivity; both positive
            // buttons use the gasStation_goBindPhoneNum label.
            if (rc.equals("201")) {
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.j_tip))
                        .setMessage("生成二维码需要您的帐号绑定手机号")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.gasStation_goBindPhoneNum, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(CheapGasActivity.this, J_BindPhone.class).putExtra("bind", true));
                            }
                        }).show();
            } else if (rc.equals("xxwsbz")) {
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.j_tip))
                        .setMessage("生成二维码需要您绑定车牌信息")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.gasStation_goBindPhoneNum, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(CheapGasActivity.this, AddPlateNumberActivity.class));
                            }
                        }).show();
            }
        }
    }

    /**
     * An inner class, so it reads mUser and mGasQRCodeEntity from the activity; initData creates
     * it once and it is reused for every show.
     */
    class QRCodeDialog extends Dialog implements View.OnClickListener, View.OnLongClickListener {

        private Context mContext;

        private View view;
        private ImageView vImage;

        public QRCodeDialog(Context context) {
            super(context);
            mContext = context;
            // Must come before setContentView, because Android rejects window features requested
            // after content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            android.view.Window window = getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.j_fade_scale_dialog_style); // 添加动画
            window.setBackgroundDrawable(new BitmapDrawable());

            view = getLayoutInflater().inflate(R.layout.dialog_qrcode, null);
            setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            vImage = (ImageView) view.findViewById(R.id.qrCode_image);
            vImage.setOnLongClickListener(this);
            view.findViewById(R.id.qrCode_reCreate).setOnClickListener(this);
        }

        public void setImageUrl(String url) {
            // Glide loads asynchronously, so the dialog may show before the image appears.
            Glide.with(mContext).load(url).into(vImage);
        }

        @Override
        public void onClick(View v) {
            // The only click listener is the re-create button, which dismisses the dialog and
            // requests with 1; a 7007 reply shows the dialog again with the new image.
            dismiss();
            new GasQRCodeNet(mUser.getJ_Usr().getId(), 1).execute(true);
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.qrCode_image:
                    if (mGasQRCodeEntity != null)
                        new AlertDialog.Builder(CheapGasActivity.this)
                                .setTitle("提示")
                                .setMessage("保存图片到本地")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Uses the stored download URL without the timestamp query
                                        // added for display.
                                        final String url = mGasQRCodeEntity.getDownloadUrl();

                                        // The Pictures/Belroria folder under external storage is
                                        // created on first save.
                                        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Belroria" + File.separator);
                                        if(!folder.exists()){
                                            folder.mkdirs();
                                        }
                                        // Naming the file after the current millis gives each save
                                        // a new file; an existing file of that name is deleted
                                        // first.
                                        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Belroria" + File.separator + System.currentTimeMillis() + ".jpg");
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        try {
                                            // The toast and media broadcast happen only when both
                                            // file creation and the download report success.
                                            if (file.createNewFile()) {
                                                if (FileDownloadUtil.saveImageToLocal(url, file)) {
                                                    // 通知系统刷新媒体库
                                                    ToastUtils.showStringToast(CheapGasActivity.this, "下载成功");
                                                    // The scan broadcast lets the media library index
                                                    // the saved file.
                                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + file.getAbsolutePath())));
                                                }
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            ToastUtils.showStringToast(CheapGasActivity.this, "创建文件失败");
                                        }
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    break;
            }
            // Returning false reports the long click as not consumed.
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        vMapView.onResume();
        // Reloads on every resume, so coming back from login, recharge or order screens refreshes
        // the stations and the balance.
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
        vMapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView needs each lifecycle call forwarded to it, including state saving.
        vMapView.onSaveInstanceState(outState);

    }

    /**
     * Keeps a single location marker, moving it on later calls; nothing happens if the map or the
     * stored GPS is null.
     */
    void showMyPosition() {
        if (mAMap != null) {
            LatLng myLocation =  RoadApplication.getInstance().mUser.getLocatedCityGPS();
            if (myLocation != null) {
                if (myLocMarker == null) {
                    myLocMarker = mAMap.addMarker(new MarkerOptions().position(myLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.mk_location)));
                } else {
                    myLocMarker.setPosition(myLocation);
                }
            }
        }
    }
}
