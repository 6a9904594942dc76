/*
 * Lets the user report a road condition. The user picks one of five types and a direction, and the
 * location comes either from the first location fix (reverse-geocoded to a road name) or from a
 * map-picker result. An optional photo is uploaded before submitting. Network classes run
 * asynchronously, and their outcomes come back as EventBus BaseEvents identified by numeric ids.
 * Both onBaseEvent and onDataCallBack receive every BaseEvent, and each one ignores ids it does
 * not handle. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.amap.api.services.help.Tip;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.sd.bean.J_Photo;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.PictureEntity;
import com.belroria.roadleader.map.GeocodeUtil;
import com.belroria.roadleader.net.GetServerUrlNet;
import com.belroria.roadleader.net.GetTrafficReportsPortocol;
import com.belroria.roadleader.net.ReportNewTrafficProtocol;
import com.belroria.roadleader.net.UpLoadPicNet;
import com.belroria.roadleader.net.UploadOilNet;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.CustomTipDialog;
import com.belroria.roadleader.view.LoadDialog;
import com.belroria.roadleader.view.StatusBar.StatusBarUtil;
import com.belroria.roadleader.view.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 交通路况上报
 */
public class ReportTrafficActivity extends BaseActivity implements View.OnClickListener {
    public final static String TAG = ReportTrafficActivity.class.getSimpleName();
    private ImageView iv_back;
    private MarqueeView tv_new_report;
    private LinearLayout ll_accident;
    private LinearLayout ll_construction;
    private LinearLayout ll__traffic_jam;
    private LinearLayout ll_water;
    private LinearLayout ll_road_closure;
    private TextView tv_address;
    private TextView tv_select_pos;
    private TextView tv_same_direction;
    private TextView tv_opposite_direction;
    private ImageView iv_cam;
    private RelativeLayout rl_select_camera;
    private TextView tv_report;
    /**
     * Report type: 1 to 5, set by the type rows in onClick. Its default of 0 means nothing has
     * been chosen yet, and commit refuses to submit while it is below 1.
     */
    private int type;
    /**
     * Passed to the image selector as the current selection and replaced by its result. The first
     * entry is both uploaded and shown as the local preview.
     */
    private ArrayList<String> mSelectPath = new ArrayList<>();
    private LoadDialog loadingDialog;
    private SimpleDraweeView sdv_report;
    //上传图片服务器地址
    private String urlUpload;

    /**
     * Rolling report texts for the marquee, replaced wholesale by event 10263.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Stays null when the application has no user. Event 10267 reads its id.
     */
    J_Usr mJ_usr;
    /**
     * The string "0,0" means no position is known yet. The first location fix or a map-picker
     * result replaces it with "lat,lng", and commit falls back to the user's search position if it
     * is still "0,0".
     */
    private String gps="0,0";
    /**
     * URL of the uploaded photo sent with the report. It stays empty when no photo was uploaded
     * successfully.
     */
    private String pic="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        setContentView(R.layout.activity_report_traffic);
        EventBus.getDefault().register(this);
        if(RoadApplication.getInstance().mUser!=null){
            mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
        }
        initView();
        initData();
    }

    private void initData() {
        // Fetches the rolling reports; the result arrives as event 10263 (success) or 10264
        // (failure).
        GetTrafficReportsPortocol getTrafficReportsPortocol = new GetTrafficReportsPortocol(RoadApplication.getInstance().mUser.getUid());
        getTrafficReportsPortocol.execute(true);
        // The tip dialog stays up until one of those two events hides it.
        CustomTipDialog.showTipDialog(ReportTrafficActivity.this,"获取滚动信息中...");


    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_new_report = (MarqueeView) findViewById(R.id.tv_new_report);
        ll_accident = (LinearLayout) findViewById(R.id.ll_accident);
        ll_construction = (LinearLayout) findViewById(R.id.ll_construction);
        ll__traffic_jam = (LinearLayout) findViewById(R.id.ll__traffic_jam);
        ll_water = (LinearLayout) findViewById(R.id.ll_water);
        ll_road_closure = (LinearLayout) findViewById(R.id.ll_road_closure);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_select_pos = (TextView) findViewById(R.id.tv_select_pos);
        tv_same_direction = (TextView) findViewById(R.id.tv_same_direction);
        tv_opposite_direction = (TextView) findViewById(R.id.tv_opposite_direction);

        iv_cam = (ImageView) findViewById(R.id.iv_cam);
        rl_select_camera = (RelativeLayout) findViewById(R.id.rl_select_camera);
        tv_report = (TextView) findViewById(R.id.tv_report);

        ll_accident.setOnClickListener(this);
        ll_construction.setOnClickListener(this);
        ll__traffic_jam.setOnClickListener(this);
        ll_water.setOnClickListener(this);
        ll_road_closure.setOnClickListener(this);
        tv_select_pos.setOnClickListener(this);
        rl_select_camera.setOnClickListener(this);

        loadingDialog = new LoadDialog(this);
        sdv_report = (SimpleDraweeView) findViewById(R.id.sdv_report);
        sdv_report.setOnClickListener(this);

        // Same direction is the default. The two listeners below keep exactly one of the two
        // direction options selected, and commit reads that state.
        tv_same_direction.setSelected(true);
        tv_opposite_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_same_direction.setSelected(false);
                tv_opposite_direction.setSelected(true);
            }
        });
        tv_same_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_same_direction.setSelected(true);
                tv_opposite_direction.setSelected(false);
            }
        });

        tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

    }

    private void commit() {
        // Checks run in order: the type first, then whether the address is still the geocoder's
        // failure text. That comparison is an exact string match, so this text must stay identical
        // to the one set in getAddress.
        if(type<1){
            ToastUtils.showStringToast(this,"请选择上报类型");
        }else if(tv_address.getText().toString().trim().equals("获取地址失败，请手工选取")){
            ToastUtils.showStringToast(this,"获取地址失败，请手工选取后上报");
        }else{
            // Covers the case where no location fix and no map pick has arrived. For example, a
            // search position of 30.1/120.2 gives gps "30.1,120.2".
            if (gps.equals("0,0")){
                gps=RoadApplication.getInstance().mUser.getSearchGps().latitude+","+
                        RoadApplication.getInstance().mUser.getSearchGps().longitude;
            }
            String directionStr="";
            if (tv_same_direction.isSelected()){
                directionStr="同向";
            }else {
                directionStr="对向";
            }
            // Submits asynchronously. The outcome comes back as event 10267 (success) or 10268
            // (failure), handled in onBaseEvent.
            ReportNewTrafficProtocol reportNewTrafficProtocol = new ReportNewTrafficProtocol(RoadApplication.getInstance().mUser.getUid(),type,tv_address.getText().toString(),gps,pic,directionStr);
            reportNewTrafficProtocol.execute(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_accident:
                // Each type row sets its fixed code (accident 1 through road closure 5) before
                // onTypeSelect highlights it.
                type=1;
                onTypeSelect(v);
                break;
            case R.id.ll_construction:
                type=2;
                onTypeSelect(v);

                break;
            case R.id.ll__traffic_jam:
                type=3;
                onTypeSelect(v);
                break;
            case R.id.ll_water:
                type=4;
                onTypeSelect(v);
                break;
            case R.id.ll_road_closure:
                type=5;
                onTypeSelect(v);
                break;
            case R.id.tv_select_pos:
                // Request code 101 is matched in onActivityResult, which reads a JSON-encoded Tip
                // from the "address" extra.
                Intent intent = new Intent(this, SelectPointOnMapActivity.class);
                intent.putExtra("type", 5);
                startActivityForResult(intent, 101);
                break;
            case R.id.rl_select_camera:
                // Single-image selection with camera allowed. Request code 1 routes the result to
                // the upload branch of onActivityResult.
                MultiImageSelector.create(this)
                        .showCamera(true)
                        .count(1)
                        .single()
                        .origin(mSelectPath)
                        .start(this, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Deselects all five type rows, then selects v, so only the latest choice stays highlighted.
     */
    private void onTypeSelect(View v) {
        ll_accident.setSelected(false);
        ll_construction.setSelected(false);
        ll__traffic_jam.setSelected(false);
        ll_water.setSelected(false);
        ll_road_closure.setSelected(false);

        v.setSelected(true);
    }

    /**
     * Sticky, so the most recent location posted before register() is delivered on registration.
     * Only the first fix is used: once gps differs from "0,0", later fixes and manual picks are
     * not overwritten.
     */
    @Subscribe(sticky=true,threadMode = ThreadMode.MAIN)
    public void onLocationChanged(AMapLocation amapLocation) {
        if (gps.equals("0,0")){
            gps=amapLocation.getLatitude()+","+amapLocation.getLongitude();
            getAddress(new LatLonPoint(amapLocation.getLatitude(),amapLocation.getLongitude()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseEvent baseEvent) {
        switch (baseEvent.getEventId()) {
            // Rolling report list loaded; hide the loading tip and start the marquee.
            case 10263:

                CustomTipDialog.hideTipDialog();
                list = (List<String>) baseEvent.getObject();
                tv_new_report.startWithList(list, R.anim.anim_bottom_in, R.anim.anim_top_out);
                break;
            case 10213:
                // 只处理路况上报（14）的油滴奖励
                if (baseEvent.getTag().equals("14")) {
                    Bundle bundleObj = (Bundle) baseEvent.getObject();
                    int oilnum=bundleObj.getInt("value");
                    int oiltype=bundleObj.getInt("type");
                    String type = "";
                    if (oiltype == 1){
                        type = "高纯度油滴";
                    }else {
                        type = "矿物质油滴";}
                    ToastUtils.showStringToast(this,"路况上报成功，+"+oilnum+type);
                }
                break;
            case 10264:
                CustomTipDialog.hideTipDialog();
                ToastUtils.showStringToast(this,"获取数据失败");
                break;
            case 10267:
                // On success, the oil reward request goes out; its result comes back as event
                // 10213 with tag "14". The screen then closes after 1000 ms, which leaves the
                // toast visible briefly.
                UploadOilNet uploadOilNet=new UploadOilNet(mJ_usr.getId(),14, "");
                uploadOilNet.execute(true);
                ToastUtils.showStringToast(this,"路况上报成功");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },1000);
                break;
            case 10268:
                ToastUtils.showStringToast(this,"上报路况失败");
                break;
        }
    }


    /**
     * Created on the main thread during construction, so posted runnables run on the main looper.
     */
    Handler mHandler = new Handler();

    /**
     * Reverse-geocodes the point asynchronously and writes the first road name into tv_address. If
     * there is no road, it writes the failure text that commit checks for.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        GeocodeUtil geocodeUtil = GeocodeUtil.getInstance(this);
        geocodeUtil.getAddressListener(latLonPoint, new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // Only result code 1000 is handled. Any other code leaves tv_address unchanged.
                if (i == 1000) {
                    RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                    if (regeocodeAddress.getRoads() != null && regeocodeAddress.getRoads().size() > 0) {
                        RegeocodeRoad regeocodeRoad= regeocodeAddress.getRoads().get(0);
                        tv_address.setText(regeocodeRoad.getName());
                    } else {
                        tv_address.setText("获取地址失败，请手工选取");
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         // Only data being non-null is checked, not resultCode. The map pick replaces both the
         // shown address and gps with the chosen Tip's name and point.
         if ((requestCode==101)&&(data!=null)){
            String addressStr=data.getStringExtra("address");
            Tip tip = new Gson().fromJson(addressStr, Tip.class);
             tv_address.setText(tip.getName());
             gps=tip.getPoint().getLatitude()+","+tip.getPoint().getLongitude();
         }else if((requestCode == 1)&&(data !=null)){
             //选取图片返回
             mSelectPath = data.getStringArrayListExtra("select_result");
             // With no cached upload URL, the URL is requested first (GetServerUrlNet with 79),
             // and the upload continues in onDataCallBack on event 1080. Otherwise the upload
             // starts immediately. Either way, the loading dialog is shown only if it is not
             // already showing.
             if(StringUtils.isEmpty(urlUpload)){
                 if((loadingDialog != null ) && (!loadingDialog.isShowing())){
                     loadingDialog.show();
                 }
                 GetServerUrlNet getServerUrlNet = new GetServerUrlNet(79);
                 getServerUrlNet.execute(true);
             }else{
                 if((loadingDialog != null ) && ( !loadingDialog.isShowing())){
                     loadingDialog.show();
                 }
                 // Timestamp in whole seconds since the epoch, as a string.
                 String timestamp = ""+System.currentTimeMillis()/1000;
                 UpLoadPicNet upload = new UpLoadPicNet(timestamp,"1",mSelectPath,urlUpload);
                 upload.execute(true);
             }
         }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataCallBack(BaseEvent baseEvent){
        switch(baseEvent.getEventId()){
            case 1080:
                // Caches the URL so later picks skip this step, then uploads the paths already
                // stored in mSelectPath.
                urlUpload = (String)baseEvent.getObject();
                String timestamp = ""+System.currentTimeMillis()/1000;
                UpLoadPicNet upload = new UpLoadPicNet(timestamp,"1",mSelectPath,urlUpload);
                upload.execute(true);
                break;
            case 42013:
                // Upload succeeded. The first picture's URL becomes pic for the report.
                if((loadingDialog != null) && (loadingDialog.isShowing())){
                    loadingDialog.dismiss();
                }
                List<PictureEntity> list = (List<PictureEntity>) baseEvent.getObject();

                if(list != null && list.size() != 0){
                    pic=list.get(0).getUrl();
                    for (PictureEntity entity : list) {
                        J_Photo photo = new J_Photo();
                        String s = entity.getTurl();
                        String b = entity.getUrl();
                        LogUtils.d(TAG, "s: " + s);
                        LogUtils.d(TAG, "b: " + b);
                        photo.setImg_x_s(s);
                        photo.setImg_x_b(b);

                    }
                    // Swaps the camera button for a preview loaded from the local file path, not
                    // from the uploaded URL.
                    rl_select_camera.setVisibility(View.GONE);
                    sdv_report.setVisibility(View.VISIBLE);
                    sdv_report.setImageURI("file://"+mSelectPath.get(0));
                }
                break;
            case 42014:
                // Upload failed. pic keeps its previous value, and the camera button stays
                // visible.
                if((loadingDialog != null) && (loadingDialog.isShowing())){
                    loadingDialog.dismiss();
                }
                ToastUtils.showLongToast(this, "图片上传失败");
                break;
        }
    }
}
