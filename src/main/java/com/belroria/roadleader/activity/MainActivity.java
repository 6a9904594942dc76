package com.belroria.roadleader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sd.activity.J_IBrower;
import com.sd.activity.J_LoginWithCode;
import com.sd.activity.live.J_LiveRoom;
import com.sd.activity.me.J_MessageList;
import com.sd.bean.J_PushMessage;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.util.J_ToastUtil;
import com.sd.util.SchemeUtils;
import com.sd.widget.J_MainMenuWidget;
import com.belroria.roadleader.AppManager;
import com.belroria.roadleader.OnFragmentResultListener;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.LocationEvent;
import com.belroria.roadleader.bean.eventbus.MainTabIndex;
import com.belroria.roadleader.dao.CityListDao;
import com.belroria.roadleader.dao.IMessageEntityDao;
import com.belroria.roadleader.entity.CityEntity;
import com.belroria.roadleader.entity.IMessageEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.fragment.IndexFragment;
import com.belroria.roadleader.fragment.InteractiveFragment;
import com.belroria.roadleader.fragment.MyFragment;
import com.belroria.roadleader.fragment.TrafficMainFragment;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.map.GeocodeUtil;
import com.belroria.roadleader.net.RoadListNet;
import com.belroria.roadleader.service.ChangeDataService;
import com.belroria.roadleader.service.BelroriaSocketDataService;
import com.belroria.roadleader.utils.DragableUtils;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends SessionTimeoutBaseActivity implements
        View.OnClickListener, J_MainMenuWidget.OnUsrDataChange {
    public static final int REQUEST_CODE_LOGIN = 0x66;
    private AMap aMap;
    private TextureMapView mapView;
    private View rl_tab_main, rl_tab_traffic, rl_tab_add, rl_tab_friends,
            rl_tab_profile;

    public IndexFragment indexFragment;// 首页
    public TrafficMainFragment roadMainFragment;// 路况
    public InteractiveFragment interactiveMainFragment;// 互动页面
    public MyFragment mineFragment;// 个人信息

    private long lastTime;
    private final int REQUEST_ADD = 0x65;

    private User user;

    private LatLng mLocation;
    private List<IMessageEntity> unReadEntities = new ArrayList<>();
    private TextView tv_new_messsage;
    public static final String TAG = "MainActivity";
    private boolean isLocation = false;

    J_Usr mJ_usr;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the saved config before any view or session use, so a process-restored activity
        // keeps its session.
        if (savedInstanceState != null) {
            J_Config.get().onCreate(savedInstanceState);
        }
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        new RoadListNet(RoadApplication.getInstance().mUser.getUid()).execute(true);

        mJ_usr = RoadApplication.getInstance().mUser.getJ_Usr();

        mapView = (TextureMapView) findViewById(R.id.map);
        // The map view must receive the activity lifecycle calls; onPause, onResume,
        // onSaveInstanceState and onDestroy below forward to it.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);

        // A push delivered through the launch intent is acted on at once; a null extra does
        // nothing.
        handlerPush((J_PushMessage) getIntent().getSerializableExtra(
                J_PushMessage.class.getName()));

        // 底部菜单
        rl_tab_main = findViewById(R.id.rl_tab_main);
        rl_tab_traffic = findViewById(R.id.rl_tab_traffic);
        rl_tab_add = findViewById(R.id.rl_tab_add);
        rl_tab_friends = findViewById(R.id.rl_tab_friends);
        rl_tab_profile = findViewById(R.id.rl_tab_profile);
        tv_new_messsage = (TextView) findViewById(R.id.tv_new_messsage);
        rl_tab_main.setOnClickListener(this);
        rl_tab_traffic.setOnClickListener(this);
        rl_tab_add.setOnClickListener(this);
        rl_tab_friends.setOnClickListener(this);
        rl_tab_profile.setOnClickListener(this);

        // 客服组件
        DragableUtils dragableUtils = new DragableUtils(
                (ViewGroup) ((ViewGroup) findViewById(android.R.id.content))
                        .getChildAt(0), findViewById(R.id.main_service));
        dragableUtils.setOnClickListener(this);

        // 默认选中第一个Tab
        tabItemSelected(0);
        onTabSelected(0);
        updateMessageStatus();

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

        // Scheme links are handled only while this activity is registered as running.
        if (AppManager.getAppManager().isRunningActivity(MainActivity.class)) {
            checkIsLaunchedByScheme();
        }
    }

    private void checkIsLaunchedByScheme() {
        if (!SchemeUtils.isEmpty()) {
            if (SchemeUtils.equalsScheme("rooodadShareJoinChannelAction")) {

                // A join-channel link opens the interactive tab directly when logged in. Otherwise
                // it starts login, and the interactive tab is then opened from onActivityResult.
                // That scheme is not removed here.
                if (!J_CustomeApplication.get().isLogin()) {
                    LogUtils.i("-->", "MainActivity checkIsLaunchedByScheme startActivity J_LoginWithCode");
                    startActivityForResult(new Intent(this, J_LoginWithCode.class)
                            .putExtra("flag", true), REQUEST_CODE_LOGIN);
                }else{
                    tabItemSelected(3);
                    onTabSelected(3);
                }
            } else if (SchemeUtils.equalsScheme("rooodadShareJoinChatroomAction")) {
                Uri uri = SchemeUtils.getSchemeUri();
                // A chatroom link without a chatroom_id only shows an error toast. The scheme is
                // cleared in either case, so the link is handled at most once.
                if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("chatroom_id"))) {
                    J_PushMessage j_pushMessage = new J_PushMessage();
                    j_pushMessage.setType(2);
                    j_pushMessage.setContent(uri.getQueryParameter("chatroom_id"));
                    handlerPush(j_pushMessage);
                }else{
                    ToastUtils.showStringToast(this,"Scheme地址错误");
                }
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
        LogUtils.d(TAG,"MainActivity is Destroy");
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
        // Closing the main screen also stops both background data services.
        stopService(new Intent(this, ChangeDataService.class));
        stopService(new Intent(this, BelroriaSocketDataService.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 资讯
            case R.id.rl_tab_main:
                tabItemSelected(0);
                onTabSelected(0);
                break;
            // 路况
            case R.id.rl_tab_traffic:
                tabItemSelected(1);
                onTabSelected(1);
                break;
            // 添加
            case R.id.rl_tab_add:
                startActivityForResult(
                        new Intent(this, MenuTrafficActivity.class), REQUEST_ADD);
                break;
            // 互动
            case R.id.rl_tab_friends:
                // The interactive tab requires login. Without it, the login screen is started and
                // the tab stays unchanged until the result arrives.
                if (!J_CustomeApplication.get().isLogin()) {
                    startActivityForResult(new Intent(this, J_LoginWithCode.class)
                            .putExtra("flag", true), REQUEST_CODE_LOGIN);
                    break;
                }
                tabItemSelected(3);
                onTabSelected(3);
                break;
            // 我的
            case R.id.rl_tab_profile:
                tabItemSelected(4);
                onTabSelected(4);
                break;
            // 客服组件
            case R.id.main_service:
                // A session-backed user object from the application replaces the cached one. If
                // there is no session, the user captured at creation stays in use.
                Object obj = J_CustomeApplication.get().get(J_Usr.class.getName());
                if (obj instanceof J_Usr && !TextUtils.isEmpty(J_Config.get().getSession())) {
                    mJ_usr = (J_Usr) obj;
                }
                if (mJ_usr != null) {
                    Intent intent = new Intent(this, FriendChatActivity.class);
                    intent.putExtra("to_user_id", "b352456791b24579809c5641d110bc15");
                    intent.putExtra("to_user_name", "路爸客服");
                    intent.putExtra("to_user_head_img", "http://img.example/group3/M00/71/E7/jNIElVjc3dyEcdqhAAAAAP0woL4146.jpg");
                    startActivity(intent);
                } else {
                    ToastUtils.showStringToast(this,getString(R.string.j_login_first));
                }
                break;

            default:
                LogUtils.w(TAG,"no item match!");
                break;
        }

    }
    /**
     * Clears all four tab highlights before setting one, so at most one tab appears selected. An
     * unknown index leaves none selected.
     */
    public void tabItemSelected(int index) {
        rl_tab_main.setSelected(false);
        rl_tab_traffic.setSelected(false);
        rl_tab_friends.setSelected(false);
        rl_tab_profile.setSelected(false);

        switch (index) {
            case 0:
                rl_tab_main.setSelected(true);
                break;
            case 1:
                rl_tab_traffic.setSelected(true);
                break;
            case 3:
                rl_tab_friends.setSelected(true);
                break;
            case 4:
                rl_tab_profile.setSelected(true);
                break;
            default:
                LogUtils.w(TAG,"no item match!");
                break;
        }
    }

    /**
     * Every call hides all fragments first, then lazily creates the requested fragment and shows
     * only that one. Index 2 has no page, because the add tab opens an activity instead.
     */
    public void onTabSelected(int index) {
        hideAllFragment();
        switch (index) {
            case 0:
                if (indexFragment == null) {
                    indexFragment = new IndexFragment();
                }
                // Local.MODE is set before the fragment is shown, so the page sees the mode of the
                // tab it belongs to.
                Local.MODE = 2001;
                showFragment(indexFragment);
                break;
            case 1:
                if (roadMainFragment == null) {
                    roadMainFragment = new TrafficMainFragment();
                }
                Local.MODE = 2000;
                showFragment(roadMainFragment);
                break;
            case 3:
                if (interactiveMainFragment == null) {
                    interactiveMainFragment = new InteractiveFragment();
                }
                Local.MODE = 2002;
                showFragment(interactiveMainFragment);
                break;
            case 4:
                if (mineFragment == null) {
                    mineFragment = new MyFragment();
                }
                Local.MODE = 2005;
                showFragment(mineFragment);
                break;
            default:
                LogUtils.d(TAG,"No item match!");
                break;
        }
    }

    private void hideAllFragment() {

        // getFragments may return null or contain null entries on some support library versions,
        // hence both checks.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null)
                    getSupportFragmentManager().beginTransaction().hide(fragment)
                            .commitAllowingStateLoss();
            }
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = null;
        try {
            transaction = getSupportFragmentManager().beginTransaction();

            // Fragments are found by their simple class name. After recreation, a restored
            // fragment with the same tag is shown instead of adding a duplicate.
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
     * 定位结果回调
     *
     * @param aMapLocation
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            String info = "getLongitude=" + aMapLocation.getLongitude()
                    + ",getLatitude=" + aMapLocation.getLatitude() + "getCity="
                    + aMapLocation.getCity() + ";getProvince="
                    + aMapLocation.getProvince();
            user = RoadApplication.getInstance().mUser;
            LogUtils.d(TAG,"info=" + info);
            mLocation = new LatLng(aMapLocation.getLatitude(),
                    aMapLocation.getLongitude());


            // Only a positive longitude counts as a usable fix. A failed fix with longitude 0
            // still reaches the first-fix handling below, which then falls back to the stored or
            // initial city.
            if (aMapLocation.getLongitude() > 0) {

                user.setLocatedCityGPS(mLocation);
                user.setLastGps(mLocation, MainActivity.this);

                // The province is tried first only to decide whether the fix carries address data.
                // If it is empty, the address is resolved through reverse geocoding and saved
                // asynchronously in the callback.
                String city = aMapLocation.getProvince();//先直接拿取省份

                if (StringUtils.isEmpty(city)) {
                    getAddress(new LatLonPoint(mLocation.latitude, mLocation.longitude));
                } else {
                    String cityTemp = aMapLocation.getCity();
                    city = setUserCity(city, cityTemp, aMapLocation.getStreet());
                    writeSharedPreferences(mLocation, city);
                }
            }
            // The city selection in locationFinish runs only on the first callback after this
            // activity is created. Later location updates only refresh the stored position and
            // city.
            if (!isLocation) {
                isLocation = true;
                locationFinish();
                // The map centre is set only from a positive-longitude fix, so a zero fix never
                // moves it to 0,0.
                if (mLocation.longitude > 0)
                    user.setCenterLatLng(mLocation);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabChange(MainTabIndex index) {
        tabItemSelected(index.index);
        onTabSelected(index.index);
    }

    private void writeSharedPreferences(LatLng userLatLng, String city) {
        user.setLocatedCity(city);
        user.setLastCity(
                city,
                MainActivity.this);
        user.setLastGps(userLatLng, MainActivity.this);
    }

    public void getAddress(final LatLonPoint latLonPoint) {
        GeocodeUtil geocodeUtil = GeocodeUtil.getInstance(this);
        geocodeUtil.getAddressListener(latLonPoint,
                new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                        // Only result code 1000 writes the resolved city. A LocationEvent is still
                        // posted on any code, carrying whatever city the user already held.
                        if (rCode == 1000) {
                            RegeocodeAddress geocoder = result.getRegeocodeAddress();
                            String cityTemp = geocoder.getProvince();

                            String city = geocoder.getCity();
                            city = setUserCity(cityTemp, city, geocoder.getStreetNumber().getStreet());
                            writeSharedPreferences(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), city);
                        }
                        LocationEvent locationEvent = new LocationEvent();
                        locationEvent.cityName = user.getLocatedCity();

                        EventBus.getDefault().postSticky(locationEvent);
                    }


                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

                    }
                });
    }

    /**
     * The first argument is the province and the second is the city. The city wins when present
     * and the province is used only when the city is empty. Both callers pass the province first.
     */
    private String setUserCity(String cityTemp, String city, String streetNumber) {

        if (StringUtils.isEmpty(city) && !StringUtils.isEmpty(cityTemp)) {
            city = cityTemp;
        } else {
            city = city;
        }
        user.setLocatedCity(city);
        user.setLocatedAddress(
                streetNumber);
        return city;
    }

    private void locationFinish() {
        CityEntity item = null;

        //获取曾经定位过一次，如果定位过，就拿取这一次的定位信息，如果定位失败，则走初始化的定位信息
        String lastCityName = user.getLastCity();
        String lastCityLocation = user.getLastGps();
        User mUser = RoadApplication.getInstance().mUser;

        // A zero longitude means no fix. The last stored city is used if one exists; if neither a
        // last city nor a last position is stored, the user's initial city is used.
        if (mLocation.longitude == 0) {
            if (lastCityName == null && lastCityLocation == null) {
                item = CityListDao.getCityEntity(mUser.getInitCityName());
            } else {
                item = CityListDao.getCityEntity(lastCityName);
            }
        } else {
            //获取的定位的经纬度不为空但定位的城市为空，则获取这一次定位成功的城市
            if (mUser.getLocatedCityGPS() != null
                    && mUser.getLocatedCity() == null) {
                item = CityListDao.getCityEntity(mUser.getLocatedCity());
            } else if (mUser.getLocatedCityGPS() != null
                    && mUser.getLocatedCity() != null) {
                item = CityListDao.getCityEntity(mUser.getLocatedCity());
            }
        }

        // A matched city must have a non-empty code before its code, centre, name and radius are
        // stored as the selection. Otherwise the located city code and the initial coordinates are
        // used.
        if (item != null && item.code.length() > 0) {// 保存已选择的城市信息
            mUser.setSelectedCityCode(item.code);
            mUser.setSelectCityGPS(item.gps);
            mUser.setSelectedCity(item.name);
            mUser.setSelectCityRadius(item.radius);
            mUser.setSearchGps(GPSHelper.getGPSLatLng(item.gps, ","));
        } else {
            mUser.setSelectedCityCode(mUser.getLocatedCityCode());// 保存已选择的城市信息
            mUser.setSelectCityGPS(GPSHelper.getGPSString(mUser.getInitLatLon()));
            mUser.setSearchGps(mUser.getInitLatLon());
        }

        // When a position is known, the search centre is overwritten with the live fix, even if a
        // city entry supplied one just above.
        if (mLocation != null) {
            if (item != null) {
                mUser.setLocatedCity(item.name);
                mUser.setLocatedCityCode(item.code);
            }
            mUser.setSearchGps(mLocation);
        }
        // The event is sticky so that subscribers registering later still receive the latest
        // located city name.
        LocationEvent locationEvent = new LocationEvent();
        locationEvent.cityName = mUser.getLocatedCity();
        EventBus.getDefault().postSticky(locationEvent);
    }

    @Override
    public void onUsrChanged(J_Usr obj) {
    }

    @Override
    public void onBackPressed() {
        // Back must be pressed twice within 2000 ms to leave. The first press, or any press more
        // than 2 s after the last one, only shows the hint and restarts the window. A press at
        // 1500 ms after the hint quits the app and finishes this activity.
        if (System.currentTimeMillis() - lastTime > 2000) {
            J_ToastUtil.get().showToast(this, R.string.click_again_exit);
            lastTime = System.currentTimeMillis();
        } else {
            J_CustomeApplication.get().quit();
            super.onBackPressed();
        }
    }

    public void handlerPush(J_PushMessage message) {

        if (message != null) {
            switch (message.getType()) {
                // 收到消息列表
                case 1:
                    startActivity(new Intent(this, J_MessageList.class));
                    break;
                // 收到聊天室邀请
                case 2:
                    startActivity(new Intent(this, J_LiveRoom.class).putExtra(
                            "push", true).putExtra("roomid",
                            message.getContent()));
                    break;
                // 收到活动页提醒，打开活动页
                case 3:
                    startActivity(new Intent(this, J_IBrower.class).putExtra(
                            "url", message.getContent()));
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a login screen closes, the interactive tab opens only if the session is now logged
        // in. A cancelled login leaves the current tab unchanged and drops a pending link.
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (!J_CustomeApplication.get().isLogin()) {
                SchemeUtils.removeScheme();
                return;
            }

            tabItemSelected(3);
            onTabSelected(3);
        }
        // This runs even after the login branch above has handled REQUEST_CODE_LOGIN. A login
        // result therefore also falls through to the else branch and is forwarded to the visible
        // fragment and its children.
        if (requestCode == REQUEST_ADD && resultCode == MenuTrafficActivity.RESULT_INTERAC) {
            tabItemSelected(3);
            onTabSelected(3);
        } else {
            // Results that this activity does not consume are passed to the fragment currently in
            // fragment_content. They are also passed to every child fragment that implements
            // OnFragmentResultListener, so nested pages can receive results started through this
            // activity.
            Fragment f = getSupportFragmentManager().findFragmentById(
                    R.id.fragment_content);
            List<Fragment> fragmentChildList = f.getChildFragmentManager().getFragments();
            if (f instanceof OnFragmentResultListener) {
                OnFragmentResultListener r = (OnFragmentResultListener) f;
                r.OnFragmentResult(requestCode, resultCode, data);
            }
            if (fragmentChildList != null && fragmentChildList.size() > 0) {
                for (Fragment fsChild : fragmentChildList) {
                    if (fsChild instanceof OnFragmentResultListener) {
                        OnFragmentResultListener r = (OnFragmentResultListener) fsChild;
                        r.OnFragmentResult(requestCode, resultCode, data);
                    }
                }
            }
        }

    }

    public void setTabHostVisibility(boolean visibility) {
        findViewById(R.id.tab_host_bottom).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageReceive(IMessageEntity iMessageEntity) {
        updateMessageStatus();
    }

    public void updateMessageStatus() {
        if (mJ_usr != null) {
            // The badge shows the unread count followed by a space, for example "3 ". With no
            // unread items it is hidden.
            unReadEntities = IMessageEntityDao.getUnReadList(user.getUid());
            if (unReadEntities.size() > 0) {
                tv_new_messsage.setVisibility(View.VISIBLE);
                tv_new_messsage.setText(unReadEntities.size() + " ");
            } else {
                tv_new_messsage.setVisibility(View.GONE);
            }
        } else {
            LogUtils.d(TAG, "mJ_usr null:");
        }

    }
}
