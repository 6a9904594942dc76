/*
 * Hosts a full-screen map and a bottom tab bar, and swaps one fragment at a time into a shared
 * container. A tab index drives two calls that always run as a pair: tabItemSelected highlights a
 * tab view and onTabSelected shows the fragment. The index can come from the launch intent, tab
 * clicks, an EventBus MainTabIndex event, a deep-link scheme checked on resume, or a returning
 * login or menu screen. Fragments are created lazily, kept in fields and reused by their
 * class-name tag, while the map view gets every lifecycle callback forwarded to it.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.bean.eventbus.MainTabIndex;
import com.belroria.roadleader.dao.FMDataDao;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.fragment.LiveFragment;
import com.belroria.roadleader.fragment.NearFriendsFragment;
import com.belroria.roadleader.fragment.TrafficInterphoneFragment;
import com.belroria.roadleader.fragment.TrafficMainFragment;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.DragableUtils;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.StatusBar.StatusBarUtil;
import com.belroria.roadleader.view.inter.OnFragmentResultListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类说明   路况
 */
public class CityTrafficMainActivity extends SessionTimeoutBaseActivity implements View.OnClickListener,J_UpgradeUtil.OnFailedCallback {
    public static final String TAG = "CityTrafficMainActivity";
    /**
     * Created on the first switch to tab 0; it also receives the map-loaded callback and back
     * presses while visible.
     */
    public TrafficMainFragment trafficMainFragment;
    /**
     * Backs tab 3; its interphone leaves the channel when the floating view is clicked.
     */
    public TrafficInterphoneFragment vInterphoneFragment;

    /**
     * A login started with this code leads to tab 3 on success, or drops a pending scheme on
     * failure.
     */
    public static final int REQUEST_CODE_LOGIN = 102;
    /**
     * Value 0x65 is 101, so it differs from REQUEST_CODE_LOGIN (102) and onActivityResult can tell
     * the two apart.
     */
    private final int REQUEST_ADD = 0x65;
    public LiveFragment liveFragment;


    private View rl_tab_traffic;
    private View rl_tab_live;
    private View rl_tab_add;
    private View rl_tab_friends;
    private View rl_tab_msg;

    /**
     * Compared by rid with mCurrFmbean in onResume; when null, a click on the floating view
     * finishes the activity.
     */
    private FMBean fmBean;
    private ArrayList<FMBean> fmList;
    private SimpleDraweeView iv_logo;
    private ImageView iv_play;
    private TextureMapView mapView;
    private Animation rotate;
    /**
     * Re-read from FMDataDao on every resume.
     */
    private FMBean mCurrFmbean;
    private User user;
    J_Usr mJ_usr;
    private NearFriendsFragment vNearFriendsFragment;
    private AMap aMap;
    /**
     * Optional "item" extra; when present it replaces the "mode" argument given to
     * TrafficMainFragment.
     */
    private ItemMovie itemMovie;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated activity has a bundle, so J_Config restores its state just in that
        // case.
        if (savedInstanceState != null) {
            J_Config.get().onCreate(savedInstanceState);
        }
        // 设置透明状态栏
        StatusBarUtil.setImmersiveStatusBar(this, true);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        // The application user must already be set, because getJ_Usr is called on it without a
        // null check.
        user = RoadApplication.getInstance().mUser;
        mJ_usr = user.getJ_Usr();
        mapView = (TextureMapView) findViewById(R.id.map);
        // The map view needs the same bundle that onSaveInstanceState filled, and must be created
        // before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // Turns off the zoom buttons, tilt gestures and rotate gestures.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);

        rl_tab_traffic = findViewById(R.id.rl_tab_traffic);
        rl_tab_live = findViewById(R.id.rl_tab_live);
        rl_tab_add = findViewById(R.id.rl_tab_add);
        rl_tab_friends = findViewById(R.id.rl_tab_friends);
        rl_tab_msg = findViewById(R.id.rl_tab_msg);

        iv_logo = (SimpleDraweeView) findViewById(R.id.iv_logo);
        iv_play = (ImageView) findViewById(R.id.iv_play);

        rl_tab_live.setOnClickListener(this);
        rl_tab_traffic.setOnClickListener(this);
        rl_tab_add.setOnClickListener(this);
        rl_tab_friends.setOnClickListener(this);
        rl_tab_msg.setOnClickListener(this);

        // The starting tab comes from "position", defaulting to 0 (traffic).
        int position = getIntent().getIntExtra("position", 0);
        itemMovie = getIntent().getParcelableExtra("item");
        tabItemSelected(position);
        onTabSelected(position);

        // The floating ll_fm view becomes draggable inside the root content view, and its clicks
        // reach onClick under id ll_fm.
        DragableUtils dragableUtils = new DragableUtils((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), findViewById(R.id.ll_fm));
        dragableUtils.setOnClickListener(this);

        // The linear interpolator keeps the logo spin at a constant speed; clearAnimation on
        // iv_logo stops it.
        rotate = AnimationUtils.loadAnimation(this, R.anim.anim_circle);
        LinearInterpolator lir = new LinearInterpolator();
        rotate.setInterpolator(lir);


        // Forwarded only if tab 0 was already opened, so a load that finishes before
        // TrafficMainFragment exists is not passed on.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                if (trafficMainFragment != null) {
                    trafficMainFragment.onMapLoaded();
                }

            }
        });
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
        // The deep link is checked only while AppManager reports this activity as running.
        if (AppManager.getAppManager().isRunningActivity(CityTrafficMainActivity.class)) {
            checkIsLaunchedByScheme();
        }
        mCurrFmbean = FMDataDao.getFmBean();
        // With no current station, or no fmBean to compare, the logo stops spinning and the play
        // icon shows.
        if (mCurrFmbean == null || fmBean == null) {
            iv_logo.clearAnimation();
            iv_play.setVisibility(View.VISIBLE);
            return;
        }
        // 电台不同时停止logo动画
        if (mCurrFmbean.getRid() != fmBean.getRid()) {
            iv_logo.clearAnimation();
            iv_play.setVisibility(View.VISIBLE);
        }

        iv_play.setVisibility(View.VISIBLE);
    }

    private void checkIsLaunchedByScheme() {
        if (!SchemeUtils.isEmpty()) {
            // The join-channel link needs a login; the login result then opens tab 3 or drops the
            // scheme.
            if (SchemeUtils.equalsScheme("rooodadShareJoinChannelAction")) {
                if (!J_CustomeApplication.get().isLogin()) {
                    LogUtils.i("-->","CityTrafficMainActivity checkIsLaunchedByScheme startActivity J_LoginWithCode");
                    startActivityForResult(new Intent(this, J_LoginWithCode.class).putExtra("flag", true), REQUEST_CODE_LOGIN);
                } else {
                    tabItemSelected(3);
                    onTabSelected(3);
                }
            } else if (SchemeUtils.equalsScheme("rooodadShareJoinChatroomAction")) {
                // The chatroom link becomes a type-2 push, so handlerPush opens J_LiveRoom with
                // chatroom_id as the room id.
                Uri uri = SchemeUtils.getSchemeUri();
                if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("chatroom_id"))) {
                    J_PushMessage message = new J_PushMessage();
                    message.setType(2);
                    message.setContent(uri.getQueryParameter("chatroom_id"));
                    handlerPush(message);
                } else {
                    ToastUtils.showStringToast(this, "Scheme地址错误");
                }
                // Removed whether or not the link was valid, so a later resume does not handle it
                // again.
                SchemeUtils.removeScheme();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "CityTrafficMainActivity is Destroy");
        mapView.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_fm:
                // No station bound to the floating view means the click closes this screen.
                if (fmBean == null) {
                    finish();
                    return;
                }
                if (vInterphoneFragment != null) {
                    //退出对讲频道
                    vInterphoneFragment.mInterphone.leaveChannel();
                }
                if (mCurrFmbean != null && mCurrFmbean.getRid() == fmBean.getRid()) {
                }
                String kbUser = fmBean.getKbUser();
                if (fmBean.getLiveState() == 1 && kbUser != null && user != null && user.getUid().equals(kbUser)) {
                }
                break;
            case R.id.rl_tab_traffic:
                tabItemSelected(0);
                onTabSelected(0);
                break;
            case R.id.rl_tab_live:
                tabItemSelected(1);
                onTabSelected(1);
                break;
            case R.id.rl_tab_add:
                // The add tab never changes the selected tab itself; only a RESULT_INTERAC reply
                // switches to tab 3.
                startActivityForResult(new Intent(this, MenuTrafficActivity.class), REQUEST_ADD);
                break;
            case R.id.rl_tab_friends:
                // The friends tab (index 3) needs a login and otherwise opens the login screen for
                // a result.
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivityForResult(new Intent(this, J_LoginWithCode.class).putExtra("flag", true), REQUEST_CODE_LOGIN);
                } else {
                    tabItemSelected(3);
                    onTabSelected(3);
                }
                break;
            case R.id.rl_tab_msg:
                tabItemSelected(4);
                onTabSelected(4);
                break;
            default:
                LogUtils.w(TAG, "no item match!");
                break;
        }
    }

    /**
     * Clears the four selectable tabs, then marks one; index 2 (the add tab) hits default and
     * leaves none marked.
     */
    public void tabItemSelected(int tabIndex) {
        rl_tab_traffic.setSelected(false);
        rl_tab_live.setSelected(false);
        rl_tab_friends.setSelected(false);
        rl_tab_msg.setSelected(false);
        switch (tabIndex) {
            case 0:
                rl_tab_traffic.setSelected(true);
                break;
            case 1:
                rl_tab_live.setSelected(true);
                break;
            case 3:
                rl_tab_friends.setSelected(true);
                break;
            case 4:
                rl_tab_msg.setSelected(true);
                break;
            default:
                LogUtils.w(TAG, "no item match!");
                break;
        }
    }

    /**
     * Hides every fragment first, then lazily creates and shows the one for the index; indexes 2
     * and others show nothing.
     */
    public void onTabSelected(int tabIndex) {
        hideAllFragment();
        switch (tabIndex) {
            case 0:
                if (trafficMainFragment == null) {
                    trafficMainFragment = new TrafficMainFragment();
                    // Arguments are set only when the fragment is first created, so later intents
                    // do not change them.
                    if (itemMovie != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("item", itemMovie);
                        trafficMainFragment.setArguments(bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("mode", getIntent().getIntExtra("mode", 0));
                        trafficMainFragment.setArguments(bundle);
                    }
                }
                // Tabs 0, 1 and 3 each set Local.MODE, while tab 4 leaves the previous value in
                // place.
                Local.MODE = 2000;
                showFragment(trafficMainFragment);
                break;
            case 1:
                if (liveFragment == null)
                    liveFragment = new LiveFragment();
                Local.MODE = 2006;
                showFragment(liveFragment);
                break;
            case 3:

                if (vInterphoneFragment == null) {
                    vInterphoneFragment = new TrafficInterphoneFragment();
                }
                Local.MODE = 2002;
                showFragment(vInterphoneFragment);
                break;
            case 4:
                if (vNearFriendsFragment == null) {
                    vNearFriendsFragment = new NearFriendsFragment();
                }
                showFragment(vNearFriendsFragment);
                break;
            default:
                LogUtils.d(TAG, "No item match!");
                break;
        }
    }

    private void hideAllFragment() {
        /**
         * 最好的解决方案还是应该就隐藏当前显示的fragment
         */
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // The fragment list can be null or hold null entries, so both are skipped.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment == null) continue;
                // Each hide commits on its own and allows state loss, so it does not throw after
                // onSaveInstanceState.
                getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
            }
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = null;
        try {
            transaction = getSupportFragmentManager().beginTransaction();
            // The class simple name is the tag, so each fragment type is added to the container at
            // most once. Later calls show the fragment found under that tag.
            Fragment fragmentTemp = getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName());
            if (fragmentTemp == null) {
                transaction.add(R.id.fragment_content, fragment, fragment.getClass().getSimpleName());
            } else {
                // When a tagged fragment already exists, that instance is shown rather than the
                // one passed in, which matters after recreation when the field may hold a new
                // object.
                LogUtils.d(TAG, "Compare fragment pre:" + fragmentTemp.toString() + ",curr:" + fragment.toString());
                transaction.show(fragmentTemp);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Show fragment exception!", e);
        } finally {
            if (transaction != null) {
                // Committing in finally means a transaction that was started is still committed if
                // the lookup or add throws.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Delivered on the main thread, where fragment transactions and view state must change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabChange(MainTabIndex tabIndex) {
        tabItemSelected(tabIndex.index);
        onTabSelected(tabIndex.index);
    }

    /**
     * 处理推送的接口
     *
     * @param message
     */
    public void handlerPush(J_PushMessage message) {
        // Type 1 opens the message list, 2 a live room using the content as "roomid", and 3 a
        // browser using the content as "url"; null messages and other types do nothing.
        if (message != null) {
            switch (message.getType()) {
                case 1:
                    //未读消息-消息列表
                    startActivity(new Intent(this, J_MessageList.class));
                    break;
                case 2:
                    //直播间
                    startActivity(new Intent(this, J_LiveRoom.class).putExtra("push", true)
                            .putExtra("roomid", message.getContent()));
                    break;
                case 3:
                    //URL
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

        if (requestCode == CityTrafficMainActivity.REQUEST_CODE_LOGIN) {
            // A canceled or failed login leaves the current tab unchanged and drops a pending link.
            if (!J_CustomeApplication.get().isLogin()) {
                SchemeUtils.removeScheme();
                return;
            }
            // After a successful login this switches to tab 3, then still falls through to the
            // forwarding below, because 102 is not REQUEST_ADD.
            tabItemSelected(3);
            onTabSelected(3);
        }

        if (requestCode == REQUEST_ADD && resultCode == MenuTrafficActivity.RESULT_INTERAC) {
            tabItemSelected(3);
            onTabSelected(3);
        } else {
            // Other results go to the fragment now in the container and to its direct children
            // that implement OnFragmentResultListener.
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


    @Override
    public void onBackPressed() {
        // While the traffic fragment is visible it handles back, and the activity's default back
        // action is skipped.
        if (trafficMainFragment != null && !trafficMainFragment.isHidden()) {
            trafficMainFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * 设置底部自己绘制Tabhost的显示隐藏
     *
     * @param isVisibility
     * @param hight
     */
    public void setTabHostVisibility(boolean isVisibility, int hight) {

        // Shows or hides the bottom bar and moves the floating ll_fm view to match, always against
        // the right edge.
        findViewById(R.id.tab_host_bottom).setVisibility(isVisibility ? View.VISIBLE : View.GONE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (isVisibility) {
            // With the bar shown, the view sits above it with 15dp right and bottom margins.
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.tab_host_bottom);
            layoutParams.setMargins(0, 0, DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15));

        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // With the bar hidden, the view aligns to the bottom and hight sets the bottom margin
            // in dp, e.g. hight 60 gives dip2px(this, 60) pixels.
            layoutParams.setMargins(0, 0, DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, hight));
        }
        findViewById(R.id.ll_fm).setLayoutParams(layoutParams);
    }
    @Override
    public void onError() {

    }


    public void checkCity(String city) {
        boolean isChange=false;
        User user = RoadApplication.getInstance().mUser;
        // The user object decides whether the city differs, and only a change posts a BaseEvent
        // with id 600 on the default EventBus.
        isChange=user.isChangeCity(city);
        if(isChange) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(600);
            EventBus.getDefault().post(baseEvent);
        }
    }

}
