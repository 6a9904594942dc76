/*
 * Runs a highway traffic screen: a map, four tab icons that swap fragments in one content
 * container, a draggable bottom card, and a share overlay built from a map screenshot. onCreate
 * reads the cached HighSpeedEntity into per-control visibility flags, picks the first tab from the
 * located province and the "type" extra, then sets up the bottom sheet, the flags and the title.
 * tabItemSelected and onTabSelected are called as a pair: the first marks the selected icon, the
 * second shows the matching fragment and labels. Click handlers read that icon selection to decide
 * what to open. Network calls started here report back through EventBus to onCallback, which fills
 * the two counters.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.J_CustomeApplication;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sd.activity.J_IBrower;
import com.sd.activity.J_LoginWithCode;
import com.sd.activity.live.J_LiveRoom;
import com.sd.activity.me.J_MessageList;
import com.sd.bean.J_PushMessage;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.util.J_UpgradeUtil;
import com.sd.util.SchemeUtils;
import com.sd.widget.J_ShareUtil;
import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.bean.eventbus.MainTabIndex;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.entity.HighLiveEntity;
import com.belroria.roadleader.entity.HighSpeedEntity;
import com.belroria.roadleader.fragment.HighEventFragment;
import com.belroria.roadleader.fragment.HighLiveFragment;
import com.belroria.roadleader.fragment.HighPoliceFragment;
import com.belroria.roadleader.fragment.HighTrafficFragment;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.GetHighLiveNet;
import com.belroria.roadleader.net.HighEventNet;
import com.belroria.roadleader.net.HighSpeedIndexProtocol;
import com.belroria.roadleader.net.UploadOilNet;
import com.belroria.roadleader.utils.BitmapUtil;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.DeviceUtil;
import com.belroria.roadleader.utils.EncodingUtils;
import com.belroria.roadleader.utils.FileUtils;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.ActionSheetDialog;
import com.belroria.roadleader.view.CustomTipDialog;
import com.belroria.roadleader.view.HighPopView;
import com.belroria.roadleader.view.StatusBar.StatusBarUtil;
import com.belroria.roadleader.view.inter.OnFragmentResultListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HighSpeedActivity extends SessionTimeoutBaseActivity implements View.OnClickListener, J_UpgradeUtil.OnFailedCallback {

    public static final String TAG = "HighSpeedActivity";
    private ImageView iv_road;
    private ImageView iv_live;//直播
    private ImageView iv_pic;//抓拍
    private ImageView iv_event;
    private RelativeLayout rl_title;
    private TextView tv_title;
    private ImageView iv_share;
    private ImageView iv_arrow;
    private LinearLayout ll_right;
    private TextView tv_camera;
    private TextView tv_high_way;
    private TextView tv_num_run;
    private TextView tv_num_station;
    private LinearLayout ll_event_run;
    private LinearLayout ll_event_station;
    private LinearLayout ll_title;
    private LinearLayout ll_r;
    private CardView vBottomCard;
    /** 底部卡片的当前radius, 单位px */
    private float mCardRadius;
    /** 底部卡片的当前margin, 单位px */
    private float mCardMargin;
    private ListView list;
    private ImageView vHideCardBtn;
    private RelativeLayout rl_share_layout_content;
    private View high_card_tap_hook;
    private TextView tv_num;
    private TextView tv_high;
    private AMap aMap;
    private TextureMapView mapView;
    /**
     * Read from the "type" extra, -1 when absent. A value of 7 picks tab 3 for users outside the
     * checked province, and the value is passed into HighEventFragment's arguments when that
     * fragment is first built.
     */
    private int type = -1;
    /**
     * Request code whose result code 11 switches to tab 2 in onActivityResult.
     */
    private final int REQUEST_ADD = 101;
    /**
     * The six controls whose visibility mode controls, filled by initViewShow in this order: road,
     * live and capture icons, the alert icon, then the two counter blocks.
     */
    private List<View> views = new ArrayList<>();
    /**
     * Visibility flags aligned by index with views: 0 hides that control, any other value shows
     * it. Defaults to six 1s when no HighSpeedEntity is cached.
     */
    private List<Integer> mode = new ArrayList<>();
    private HighEventFragment highEventFragment;
    private HighLiveFragment highLiveFragment;
    private HighTrafficFragment highTrafficFragment;
    /**
     * Province list taken from highEventFragment when the chooser opens. The chooser reports
     * 1-based positions, so entries are read at which - 1.
     */
    private List<HighSpeedEntity.ProvBean> provs;
    private BottomSheetBehavior mBottomSheetBehavior;
    private int mStatusBarHeight;//高速首页状态栏的高度
    private LinearLayout ll_share_layout;
    /**
     * Starts as the cached entity and is replaced when event 10217 arrives. isOpenCity reads its
     * province list.
     */
    private HighSpeedEntity highSpeedEntity;
    private HighLiveEntity highLiveEntity;
    private CustomTipDialog customTipDialog;
    private RelativeLayout layout_share;
    private SimpleDraweeView sdv_bg, sdv_pop, sdv_qr_code, sdv_station;
    private TextView tv_desc;

    /**
     * Rebuilt from the share layout on every share tap. The old one is recycled first, and the
     * last one is recycled in onDestroy.
     */
    private Bitmap shareBitmap;//分享时候的bitmap
    /**
     * Image folder under the SD card root and the app identity, created in initView if missing.
     */
    private String root;
    /**
     * Computed once per activity instance from the current time, so every share in this instance
     * deletes and rewrites the same file.
     */
    private String fileName;
    private TextView tv_share_title;

    /**
     * Title text written back on each tab switch. initView and the province chooser overwrite it.
     */
    private String selectedHighspeedName = "山东高速";

    private TextView tv_share_wechat;
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback;
    private TextureMapView map;
    private Context mContext;
    private TextView tv_share_friend_circle;
    private HighPopView popView;
    private List<HighLiveEntity.HighLive> highLiveList = new ArrayList<>();
    /**
     * User captured in onCreate. After a successful share its id goes with the upload request.
     */
    J_Usr mJ_usr;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the shared config restores its own state from the saved bundle before any
        // view work starts.
        if (null != savedInstanceState) {
            J_Config.get().onCreate(savedInstanceState);
        }
        // The status bar becomes immersive before the layout is set. initView then pads the title
        // bar by the status bar height so it is not covered.
        StatusBarUtil.setImmersiveStatusBar(HighSpeedActivity.this, true);
        setContentView(R.layout.activity_hight_speed);
        mContext = this;
        // Registered here so onCallback and onTabChange receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        highSpeedEntity = HighEventEntity.getHighSpeedEntity();
        // Without a cached entity all six controls stay visible. The count 6 matches the size of
        // views.
        if (highSpeedEntity == null) {
            for (int i = 0; i < 6; i++) {
                //默认都显示
                mode.add(1);
            }
        } else {
            mode.addAll(highSpeedEntity.getMod());
        }
        mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();
        type = getIntent().getIntExtra("type", -1);
        // initView must come first because it assigns mapView, which the next line uses.
        initView();
        mapView.onCreate(savedInstanceState);
        //判断当前城市是不是在山东
        if (RoadApplication.getInstance().mUser.getLocatedProvince() != null && RoadApplication.getInstance().mUser.getLocatedProvince().contains("山东")) {
            tabItemSelected(1);
            onTabSelected(1);
        } else {
            if (type == 7) {
                type = -1;
                tabItemSelected(3);
                onTabSelected(3);
            } else {
                //默认是高速事件
                tabItemSelected(0);
                onTabSelected(0);
            }
        }
        // Needs vBottomCard and the radius and margin captured in initView.
        initBottomSheetBehavior();
        // Runs after the tab is chosen. onTabSelected hides the bottom card, and this call shows
        // it again unless the title contains "山东".
        initViewShow();
        // Last step: it may rewrite the title. initViewShow has already decided card visibility
        // from the earlier title.
        isOpenCity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Scheme links are handled only while CityTrafficMainActivity is in the app's
        // running-activity list.
        if (AppManager.getAppManager().isRunningActivity(CityTrafficMainActivity.class)) {
            checkIsLaunchedByScheme();
        }
    }

    /**
     * Two scheme actions are handled. Join-channel either asks for login, with the result handled
     * under REQUEST_CODE_LOGIN, or opens the capture tab. Join-chatroom opens the live room named
     * by the chatroom_id query parameter.
     */
    private void checkIsLaunchedByScheme() {
        if (!SchemeUtils.isEmpty()) {
            if (SchemeUtils.equalsScheme("rooodadShareJoinChannelAction")) {
                if (!J_CustomeApplication.get().isLogin()) {
                    LogUtils.i("-->", "CityTrafficMainActivity checkIsLaunchedByScheme startActivity J_LoginWithCode");
                    // The "flag" extra is true. After login, onActivityResult switches to tab 2 on
                    // success or drops the scheme on failure.
                    startActivityForResult(new Intent(HighSpeedActivity.this, J_LoginWithCode.class).putExtra("flag", true), REQUEST_CODE_LOGIN);

                } else {
                    tabItemSelected(2);
                    onTabSelected(2);
                }
            } else if (SchemeUtils.equalsScheme("rooodadShareJoinChatroomAction")) {
                Uri uri = SchemeUtils.getSchemeUri();
                if (uri == null || TextUtils.isEmpty(uri.getQueryParameter("chatroom_id"))) {
                    ToastUtils.showStringToast(this, "Scheme地址错误");
                } else {
                    // A type-2 push message makes handlerPush open the live room, with the
                    // chatroom id as the room id.
                    J_PushMessage message = new J_PushMessage();
                    message.setType(2);
                    message.setContent(uri.getQueryParameter("chatroom_id"));
                    handlerPush(message);
                }
                // The chatroom scheme is cleared whether the uri was valid or not, so the next
                // resume does not handle it again.
                SchemeUtils.removeScheme();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view keeps its own state in the same bundle that onCreate passes back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The share bitmap is freed before the activity tears down. The null and isRecycled checks
        // cover the case where no share happened or the bitmap was already recycled.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        super.onDestroy();
        LogUtils.d(TAG, "CityTrafficMainActivity is Destroy");
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Kept distinct from REQUEST_ADD (101) so onActivityResult can tell the login return apart.
     */
    public static final int REQUEST_CODE_LOGIN = 102;
    /**
     * proId and province hold the last province picked in the chooser. The user object's province
     * id is set to 0 rather than to proId.
     */
    public int proId;
    public String province;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_road:
                // Tapping the road icon while it is already selected does nothing, so the current
                // fragment is not reset.
                if (!iv_road.isSelected()) {
                    tabItemSelected(0);
                    onTabSelected(0);
                }
                break;
            case R.id.iv_live:
                tabItemSelected(1);
                onTabSelected(1);
                break;
            case R.id.iv_pic:
                tabItemSelected(2);
                onTabSelected(2);
                break;
            case R.id.iv_event://警情
                startActivity(new Intent(mContext, HighPoliceFragment.class));
                break;
            case R.id.ll_title:
                // The province chooser opens only on the road tab. That is also the only tab that
                // creates highEventFragment, which showChooseCity reads.
                if (iv_road.isSelected()) {
                    showChooseCity();
                }
                break;
            case R.id.ll_event_run:
                //事故
                if (iv_road.isSelected()) {
                    if (tv_title.getText().toString().trim().contains("山东")) {
                        Intent intent = new Intent(mContext, HighListModeActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    } else {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                } else if (iv_live.isSelected()) {
                    //跳到直播摄像头列表
                    Intent intent = new Intent(mContext, HighLiveListActivity.class);
                    startActivity(intent);
                } else if (iv_pic.isSelected()) {
                    //抓拍
                    Intent intent = new Intent(mContext, HighOverViewActivity.class);
                    intent.putExtra("data", HighEventEntity.getHighCapture());
                    startActivity(intent);
                }
                break;
            case R.id.ll_event_station:
                if (iv_road.isSelected()) {
                    // Same tab dispatch as the block above, except the road tab always opens list
                    // mode type 2.
                    Intent intent = new Intent(mContext, HighListModeActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                } else if (iv_live.isSelected()) {
                    Intent intent = new Intent(mContext, HighLiveListActivity.class);
                    startActivity(intent);
                } else if (iv_pic.isSelected()) {
                    Intent intent = new Intent(mContext, HighOverViewActivity.class);
                    intent.putExtra("data", HighEventEntity.getHighCapture());
                    startActivity(intent);
                }
                break;
            case R.id.iv_share://分享
                // The share overlay is shown and titled first. The screenshot is taken
                // asynchronously, and its callback fills the overlay's images.
                layout_share.setVisibility(View.VISIBLE);
                tv_share_title.setText(tv_title.getText().toString().trim() + "实时路况");
                showTipDialog("截屏准备中...");
                aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {

                    }

                    @Override
                    public void onMapScreenShot(Bitmap bitmap, int status) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        if (null == bitmap) {
                            return;
                        }
                        try {
                            // The raw screenshot is written as a PNG named by the current
                            // timestamp to the external storage root. The overlay images below are
                            // set from the in-memory bitmap, not from this file.
                            FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/test_" + sdf.format(new Date()) + ".png");
                            boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            try {
                                fos.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            StringBuffer buffer = new StringBuffer();
                            if (compressed) {
                                buffer.append("截屏成功 ");
                                SimpleDraweeView sdv_bg = (SimpleDraweeView) findViewById(R.id.sdv_bg_bitmap);
                                sdv_bg.setImageBitmap(bitmap);
                                //工具条截图
                                sdv_station.setImageBitmap(BitmapUtil.createBitmapFromView(ll_r, 0, 0, 0, 0));
                                //分享布局
                                if (popView.isShown()) {
                                    sdv_pop.setImageBitmap(BitmapUtil.createBitmapFromView(popView.getView(), 0, 0, 0, 0));
                                }
                                // A 140dp square QR code with the launcher icon in it completes
                                // the share layout.
                                sdv_qr_code.setImageBitmap(EncodingUtils.createQRCode("https://app.example/static/mine/APPdown.html", DensityUtil.dip2px(HighSpeedActivity.this, 140), DensityUtil.dip2px(HighSpeedActivity.this, 140), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)));
                                hideTipDialog();
                            } else {
                                buffer.append("截屏失败 ");
                            }
                            if (status != 0)
                                buffer.append("");
                            else
                                buffer.append("");
                            ToastUtils.showStringToast(getApplicationContext(), buffer.toString());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Called again for the failure paths. hideTipDialog checks isShowing, so a
                        // second call after success does nothing.
                        hideTipDialog();
                    }
                });
                break;
            case R.id.pop_view:
                popView.setVisibility(View.GONE);
                break;
            case R.id.high_card_tap_hook:
                // The tap hook is visible only while the card is collapsed, so a tap anywhere on
                // it expands the card.
                if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                break;
            default:
                LogUtils.w(TAG, "no item match!");
                break;
        }
    }

    private void showChooseCity() {
        // Requires highEventFragment to exist. The ll_title click guard ensures the road tab, and
        // so the fragment, was created first.
        provs = highEventFragment.getProvs();
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(mContext).builder();
        actionSheetDialog.addSheetItem(provs, ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Example: tapping the first item gives which = 1, so provs[0] supplies the name
                // and id.
                province = provs.get(which - 1).getProv_name();
                proId = provs.get(which - 1).getProv_id();
                RoadApplication.getInstance().mUser.setProvince(province);
                RoadApplication.getInstance().mUser.setProId(0);
                tv_title.setText(provs.get(which - 1).getProv_name());
                selectedHighspeedName = tv_title.getText().toString().trim();
                showTipDialog("获取高速事件中....");
                // The checked province loads events around the located city's GPS point within the
                // refresh radius. Other provinces request the index by province name and id.
                if (provs.get(which - 1).getProv_name().contains("山东")) {
                    new HighEventNet(RoadApplication.getInstance().mUser.getJ_Usr().getId(), GPSHelper.getGPSString(RoadApplication.getInstance().mUser.getLocatedCityGPS()), RoadApplication.getInstance().mUser.getFreshRadius(), 0, false).execute(true);
                } else {
                    new HighSpeedIndexProtocol(RoadApplication.getInstance().mUser.getJ_Usr().getId(),
                            "", provs.get(which - 1).getProv_name(), provs.get(which - 1).getProv_id(), false).execute(true);
                }
            }
        });
        actionSheetDialog.setPrompt("*更多省份高速实时路况信息接入中，敬请期待");
        actionSheetDialog.show();
    }

    /**
     * Clears all four icons and then selects one. This selection state is what onClick and the
     * share logic later test. An index outside 0 to 3 leaves no icon selected.
     */
    public void tabItemSelected(int tabIndex) {
        iv_road.setSelected(false);
        iv_live.setSelected(false);
        iv_pic.setSelected(false);
        iv_event.setSelected(false);
        switch (tabIndex) {
            case 0:
                iv_road.setSelected(true);
                break;
            case 1:
                iv_live.setSelected(true);
                break;
            case 2:
                iv_pic.setSelected(true);
                break;
            case 3:
                iv_event.setSelected(true);
                break;
            default:
                LogUtils.w(TAG, "no item match!");
                break;
        }
    }

    public void onTabSelected(int tabIndex) {
        // Every tab switch first resets shared state: all fragments hidden, ll_loc shown, rl_top
        // hidden, share, arrow and right bar visible, bottom card hidden, both counters "0", and
        // the remembered title restored.
        hideAllFragment();
        findViewById(R.id.ll_loc).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_top).setVisibility(View.GONE);
        iv_share.setVisibility(View.VISIBLE);
        iv_arrow.setVisibility(View.VISIBLE);
        ll_right.setVisibility(View.VISIBLE);
        vBottomCard.setVisibility(View.GONE);
        tv_num_run.setText("0");
        tv_num_station.setText("0");
        tv_title.setText(selectedHighspeedName);
        switch (tabIndex) {
            case 0:
                tv_title.setText(selectedHighspeedName);
                tv_camera.setText("进行中事件");
                tv_high_way.setText("受影响收费站");
                // Built once and reused. The "type" argument is fixed when the fragment is first
                // created.
                if (highEventFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", type);
                    highEventFragment = new HighEventFragment();
                    highEventFragment.setArguments(bundle);
                }
                showFragment(highEventFragment);
                iv_road.setVisibility(View.VISIBLE);
                iv_live.setVisibility(View.VISIBLE);
                iv_pic.setVisibility(View.VISIBLE);
                iv_event.setVisibility(View.VISIBLE);
                break;
            case 1:
                // The arrow only hints at the province chooser, which works on the road tab alone.
                iv_arrow.setVisibility(View.GONE);
                tv_camera.setText("直播摄像头");
                tv_high_way.setText("高速公路");
                // Starts the live camera request. Its event 10225 later fills both counters in
                // onCallback.
                new GetHighLiveNet(1).execute(true);
                if (highTrafficFragment == null) {
                    highTrafficFragment = new HighTrafficFragment();
                }
                showFragment(highTrafficFragment);
                // Each tab case makes all four icons visible again, even ones that mode hid, until
                // initViewShow runs again.
                iv_road.setVisibility(View.VISIBLE);
                iv_live.setVisibility(View.VISIBLE);
                iv_pic.setVisibility(View.VISIBLE);
                iv_event.setVisibility(View.VISIBLE);
                break;
            case 2:
                iv_arrow.setVisibility(View.GONE);
                tv_camera.setText("抓拍摄像头");
                tv_high_way.setText("高速公路");
                if (highLiveFragment == null) {
                    highLiveFragment = new HighLiveFragment();
                }
                showFragment(highLiveFragment);
                iv_road.setVisibility(View.VISIBLE);
                iv_live.setVisibility(View.VISIBLE);
                iv_pic.setVisibility(View.VISIBLE);
                iv_event.setVisibility(View.VISIBLE);
                break;
            // Tab 3 applies only the common reset above, so no fragment is shown in the container.
            case 3://警情
                break;
            default:
                LogUtils.d(TAG, "No item match!");
                break;
        }
    }

    private void hideAllFragment() {
        // Each fragment is hidden in its own transaction. Null entries in the manager's list are
        // skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    // commitAllowingStateLoss lets this run after state is saved, for example when
                    // a scheme or result switches tabs, without throwing.
                    getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Fragments are tagged by simple class name, so only one instance per class is ever added. If
     * one with that tag exists, that existing instance is shown even when a different object was
     * passed, for example after recreation.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = null;
        try {
            transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragmentTemp = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
            if (fragmentTemp == null) {
                transaction.add(R.id.fragment_content, fragment, fragment.getClass().getSimpleName());
            } else {
                LogUtils.d(TAG, "Compare fragment pre:" + fragmentTemp.toString() + ",curr:" + fragment.toString());
                transaction.show(fragmentTemp);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Show fragment exception!", e);
        } finally {
            if (transaction != null) {
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Lets other components switch tabs. Delivered on the main thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabChange(MainTabIndex tabIndex) {
        tabItemSelected(tabIndex.index);
        onTabSelected(tabIndex.index);
    }

    public void handlerPush(J_PushMessage message) {
        if (message != null) {
            // Type 1 opens the message list, 2 a live room with the content as room id, and 3 a
            // browser with the content as url. Other types and a null message are ignored.
            switch (message.getType()) {
                case 1:
                    startActivity(new Intent(this, J_MessageList.class));
                    break;
                case 2:
                    startActivity(new Intent(this, J_LiveRoom.class).putExtra("push", true).putExtra("roomid", message.getContent()));
                    break;
                case 3:
                    startActivity(new Intent(this, J_IBrower.class).putExtra("url", message.getContent()));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login result without a logged-in user drops the pending scheme and stops. On success
        // it switches to tab 2 and then continues into the dispatch below, because 102 is not
        // REQUEST_ADD.
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (!J_CustomeApplication.get().isLogin()) {
                SchemeUtils.removeScheme();
                return;
            } else {
                tabItemSelected(2);
                onTabSelected(2);
            }
        }
        if (requestCode == REQUEST_ADD && resultCode == 11) {
            tabItemSelected(2);
            onTabSelected(2);
        } else {
            // Other results go to the fragment in the content container and to each of its child
            // fragments that implement OnFragmentResultListener.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
            List<Fragment> fragmentChildList = fragment.getChildFragmentManager().getFragments();
            if (fragment instanceof OnFragmentResultListener) {
                OnFragmentResultListener listener = (OnFragmentResultListener) fragment;
                listener.OnFragmentResult(requestCode, resultCode, data);
            }
            if (fragmentChildList != null && fragmentChildList.size() > 0) {
                for (Fragment fragmentChild : fragmentChildList) {
                    if (fragmentChild instanceof OnFragmentResultListener) {
                        OnFragmentResultListener listener = (OnFragmentResultListener) fragmentChild;
                        listener.OnFragmentResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    /**
     * Upgrade failure callback; this screen takes no action.
     */
    @Override
    public void onError() {

    }

    /*************************
     * 底部栏初始化方法
     ***********************/
    private void initBottomSheetBehavior() {
        mBottomSheetBehavior = BottomSheetBehavior.from(vBottomCard);
        mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Collapsed: the card becomes transparent with no padding, gets back the radius
                // and side margins captured in initView, and shows the tap hook so a tap can
                // expand it.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    vBottomCard.setContentPadding(0, 0, 0, 0);
                    vBottomCard.setCardBackgroundColor(Color.parseColor("#00000000"));
                    high_card_tap_hook.setVisibility(View.VISIBLE);
                    vHideCardBtn.setVisibility(View.INVISIBLE);
                    vBottomCard.setRadius(mCardRadius);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vBottomCard.getLayoutParams();
                    params.rightMargin = (int) mCardMargin;
                    params.leftMargin = (int) mCardMargin;
                    params.topMargin = 0;
                    vBottomCard.setLayoutParams(params);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // Expanded: margins of -10px push the card past the screen edges. The top
                    // padding of status bar height plus 25dp keeps content below the status bar,
                    // and the hide button sits status bar height plus 5dp down.
                    high_card_tap_hook.setVisibility(View.GONE);
                    vHideCardBtn.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vBottomCard.getLayoutParams();
                    params.rightMargin = -10;
                    params.leftMargin = -10;
                    params.bottomMargin = -10;
                    params.topMargin = -10;
                    vBottomCard.setLayoutParams(params);
                    vBottomCard.setContentPadding(
                            (int) mCardMargin,
                            mStatusBarHeight + DensityUtil.dip2px(HighSpeedActivity.this, 25),
                            (int) mCardMargin,
                            0);
                    vBottomCard.setCardBackgroundColor(Color.parseColor("#66666666"));
                    CoordinatorLayout.LayoutParams hideCardBtnParams = (CoordinatorLayout.LayoutParams) vHideCardBtn.getLayoutParams();
                    hideCardBtnParams.topMargin = mStatusBarHeight + DensityUtil.dip2px(HighSpeedActivity.this, 5);
                    hideCardBtnParams.leftMargin = (int) mCardMargin;
                    vHideCardBtn.setLayoutParams(hideCardBtnParams);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                Log.d(TAG, "onSlide: " + slideOffset);
                // Below an offset of 0.382 the radius shrinks linearly to 0. Example: mCardRadius
                // 20px at offset 0.191 gives rate 0.5, so a radius of 10px. Above the threshold
                // the radius is left as last set, and the hide button reappears only when the
                // state reaches expanded.
                if (slideOffset < 0.382f) {
                    vHideCardBtn.setVisibility(View.INVISIBLE);
                    float rate = 1 - slideOffset / 0.382f;
                    vBottomCard.setRadius(mCardRadius * rate);
                }
            }
        };
        mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetCallback);
    }

    private void initView() {
        mapView = (TextureMapView) findViewById(R.id.map);
        aMap = mapView.getMap();
        // Zoom buttons, tilt and rotation are turned off, so the user can only pan and pinch the
        // map.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        iv_road = (ImageView) findViewById(R.id.iv_road);
        iv_live = (ImageView) findViewById(R.id.iv_live);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        iv_event = (ImageView) findViewById(R.id.iv_event);

        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        // ll_right and ll_r are both bound to R.id.ll_r, so they are the same view.
        ll_right = (LinearLayout) findViewById(R.id.ll_r);
        tv_camera = (TextView) findViewById(R.id.tv_camera);
        tv_high_way = (TextView) findViewById(R.id.tv_high_way);
        tv_num_run = (TextView) findViewById(R.id.tv_num_run);
        tv_num_station = (TextView) findViewById(R.id.tv_num_station);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        mStatusBarHeight = DeviceUtil.getStatusBarHeight(this);
        rl_title.setPadding(0, mStatusBarHeight, 0, 0);

        vBottomCard = (CardView) findViewById(R.id.high_bottomCard);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_high = (TextView) findViewById(R.id.tv_high);
        list = (ListView) findViewById(R.id.list);
        high_card_tap_hook = findViewById(R.id.high_card_tap_hook);
        vHideCardBtn = (ImageView) findViewById(R.id.iv_down);
        ll_event_station = (LinearLayout) findViewById(R.id.ll_event_station);
        rl_share_layout_content = (RelativeLayout) findViewById(R.id.rl_share_layout_content);
        vHideCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // The radius and left margin from the layout are the baseline that the collapsed state
        // restores. They must be read before any sheet state change alters the layout params.
        mCardRadius = vBottomCard.getRadius();
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) vBottomCard.getLayoutParams();
        mCardMargin = marginLayoutParams.leftMargin;

        tv_title.setText(RoadApplication.getInstance().mUser.getLocatedProvince());
        ll_title = (LinearLayout) findViewById(R.id.ll_title);

        ll_r = (LinearLayout) findViewById(R.id.ll_r);
        ll_event_run = (LinearLayout) findViewById(R.id.ll_event_run);
        // The located province must be non-null here, since replace is called on it. "市" is
        // removed and "高速" appended to form the title, which also becomes the remembered name.
        tv_title.setText(RoadApplication.getInstance().mUser.getLocatedProvince().replace("市", "") + "高速");
        selectedHighspeedName = tv_title.getText().toString().trim();
        ll_title.setOnClickListener(this);
        iv_road.setOnClickListener(this);
        iv_live.setOnClickListener(this);
        iv_pic.setOnClickListener(this);
        iv_event.setOnClickListener(this);
        ll_event_run.setOnClickListener(this);
        ll_event_station.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        tv_share_wechat = (TextView) findViewById(R.id.tv_share_wechat);
        tv_share_wechat.setOnClickListener(this);
        tv_share_friend_circle = (TextView) findViewById(R.id.tv_share_friend_circle);
        ll_share_layout = (LinearLayout) findViewById(R.id.ll_share_layout);
        sdv_bg = (SimpleDraweeView) findViewById(R.id.sdv_bg_bitmap);
        sdv_pop = (SimpleDraweeView) findViewById(R.id.sdv_pop);
        sdv_qr_code = (SimpleDraweeView) findViewById(R.id.sdv_qr_code);
        sdv_station = (SimpleDraweeView) findViewById(R.id.sdv_station);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        layout_share = (RelativeLayout) findViewById(R.id.layout_share);
        tv_share_title = (TextView) findViewById(R.id.tv_share_title);
        popView = (HighPopView) findViewById(R.id.pop_view);
        popView.setOnClickListener(this);
        high_card_tap_hook.setOnClickListener(this);
        // The folder is created once here. Share taps later write fileName inside it.
        root = FileUtils.getSDcardRoot() + "/" + RoadApplication.app_identity + "/images";
        File file = new File(root);
        if (!file.exists()) {
            file.mkdirs();
        }
        fileName = root + "/" + System.currentTimeMillis() + ".jpg";

        // This listener replaces the earlier setOnClickListener(this) on the same view. It
        // recaptures the share layout, deletes the old file, stores the new image, and then shares
        // it.
        tv_share_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareBitmap != null && !shareBitmap.isRecycled()) {
                    shareBitmap.recycle();
                    shareBitmap = null;
                }
                if (shareBitmap == null || shareBitmap.isRecycled()) {
                    shareBitmap = BitmapUtil.createBitmapFromView(rl_share_layout_content, 0, 0, 0, 0);
                }
                if (FileUtils.isExist(fileName)) {
                    try {
                        FileUtils.forceDelete(new File(fileName));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (!FileUtils.isExist(fileName)) {
                    try {
                        BitmapUtil.storeImage(shareBitmap, fileName);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                J_ShareUtil.get().share_WxFriend(HighSpeedActivity.this, "", "", "", null, fileName, 2);
                // The callback is set after the share call. Any result hides the overlay, and only
                // completion sends the upload request with kind 4 for this user.
                J_ShareUtil.get().setShareCallBack(new J_ShareUtil.ShareCallBack() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        layout_share.setVisibility(View.GONE);
                        new UploadOilNet(mJ_usr.getId(), 4, "").execute(true);
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        layout_share.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        layout_share.setVisibility(View.GONE);
                    }
                });
            }
        });
        // Same capture, delete and store steps as the other share button, but this path sets no
        // share callback of its own.
        tv_share_friend_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareBitmap != null && !shareBitmap.isRecycled()) {
                    shareBitmap.recycle();
                    shareBitmap = null;
                }
                if (shareBitmap == null || shareBitmap.isRecycled()) {
                    shareBitmap = BitmapUtil.createBitmapFromView(rl_share_layout_content, 0, 0, 0, 0);
                }
                if (FileUtils.isExist(fileName)) {
                    try {
                        FileUtils.forceDelete(new File(fileName));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (!FileUtils.isExist(fileName)) {
                    try {
                        BitmapUtil.storeImage(shareBitmap, fileName);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                J_ShareUtil.get().share_CircleFriend(HighSpeedActivity.this, "", "", "", null, fileName, 2);
            }
        });
    }

    private void initViewShow() {
        // The list is filled only once, so repeated calls through setMode do not add duplicates.
        if (views.size() != 6) {
            views.add(iv_road);
            views.add(iv_live);
            views.add(iv_pic);
            views.add(iv_event);
            views.add(ll_event_run);
            views.add(ll_event_station);
        }
        // mode can have at most six entries, since each index is read from views. Shorter lists
        // leave the rest unchanged.
        for (int i = 0; i < mode.size(); i++) {
            if (mode.get(i) == 0)
                views.get(i).setVisibility(View.GONE);
            else
                views.get(i).setVisibility(View.VISIBLE);
        }
        // The bottom card is shown only for provinces other than the one checked.
        if (tv_title.getText().toString().contains("山东")) {
            vBottomCard.setVisibility(View.GONE);
        } else {
            vBottomCard.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallback(BaseEvent baseEvent) {
        // Event 10217 stores the entity. The live list from 10225 sets the counters: the camera
        // counts are summed into the first, and the number of roads goes into the second. Example:
        // roads with 3 and 5 cameras show 8 and 2. The list is also stored in HighEventEntity.
        if (baseEvent.getEventId() == 10217) {
            highSpeedEntity = (HighSpeedEntity) baseEvent.getObject();
        } else if (baseEvent.getEventId() == 10218) {
        } else if (baseEvent.getEventId() == 10225) {
            highLiveEntity = (HighLiveEntity) baseEvent.getObject();
            HighEventEntity.setHighLiveEntity(highLiveEntity);
            highLiveList = highLiveEntity.getList();
            int number = 0;
            for (int i = 0; i < highLiveList.size(); i++) {
                number += highLiveList.get(i).getCam_num();
            }
            tv_num_run.setText(number + "");
            tv_num_station.setText(highLiveList.size() + "");
        } else if (baseEvent.getEventId() == 10226) {
        } else if (baseEvent.getEventId() == 10213) {//分享
            // A share event tagged "4" shows a reward toast with the value. Type 1 picks the first
            // drop name, and any other type picks the second.
            if (baseEvent.getTag().equals("4")) {
                Bundle bundle = (Bundle) baseEvent.getObject();
                int value = bundle.getInt("value");
                String oil;
                if (bundle.getInt("type") == 1) {
                    oil = "高纯度油滴";
                } else {
                    oil = "矿物质油滴";
                }
                ToastUtils.showStringToast(mContext, "分享成功，+" + value + oil);
            }
        }
    }

    /**
     * Replaces the flags and reapplies them to the six controls at once.
     */
    public void setMode(List<Integer> mode) {
        this.mode = mode;
        initViewShow();
    }

    public void showTipDialog(String msg) {
        // A new dialog is created on every call and replaces the reference, so hideTipDialog
        // dismisses only the most recent one.
        customTipDialog = new CustomTipDialog(this, msg, R.drawable.progress);
        customTipDialog.setTextColor(Color.parseColor("#16916a"));
        customTipDialog.setMessage(msg);
        if (!customTipDialog.isShowing()) {
            customTipDialog.show();
        }
    }

    public void hideTipDialog() {
        if (customTipDialog != null && customTipDialog.isShowing()) {
            customTipDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes overlays in order: the share overlay, then the popup, then the expanded
        // card. Only when none is open does the activity finish.
        if (layout_share.isShown()) {
            layout_share.setVisibility(View.GONE);
            return;
        }
        if (popView.isShown()) {
            popView.setVisibility(View.GONE);
            return;
        }
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return;
        }
        super.onBackPressed();
    }

    /**
     * The located province is matched against each province name with "高速" removed. On a match the
     * title comes from the located province; otherwise, or with no list, the title is "山东高速".
     * Example: a province name whose stripped form appears in the located text gives that
     * province's title. selectedHighspeedName is not changed here, so the next tab switch writes
     * the earlier name back.
     */
    private void isOpenCity() {
        String locationProv = RoadApplication.getInstance().mUser.getLocatedProvince();
        if (highSpeedEntity != null && highSpeedEntity.getProv() != null) {
            for (HighSpeedEntity.ProvBean provBean : highSpeedEntity.getProv()) {
                if (locationProv.contains(provBean.getProv_name().replace("高速", ""))) {
                    tv_title.setText(RoadApplication.getInstance().mUser.getLocatedProvince().replace("市", "") + "高速");
                    return;
                }
            }
            tv_title.setText("山东高速");
        } else {
            tv_title.setText("山东高速");
        }
    }
}
