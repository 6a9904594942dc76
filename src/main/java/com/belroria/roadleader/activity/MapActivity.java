/*
 * Hosts the main map screen: a map view, a traffic fragment in the content container and a side
 * menu drawer. It also turns sticky AMapLocation events from EventBus into the application user's
 * located city, selected city and search centre. onLocationChanged stores each fix on the user,
 * and when a fix has no province, getAddress reverse-geocodes it to fill in the city. The first
 * fix ends in locationFinish, which looks the city up in CityListDao and posts a sticky
 * LocationEvent with the located city. Push messages in the launch intent open other screens, and
 * activity results are passed down to the content fragment and its children.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;

import com.J_CustomeApplication;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sd.activity.J_IBrower;
import com.sd.activity.live.J_LiveRoom;
import com.sd.activity.me.J_MessageList;
import com.sd.bean.J_PushMessage;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;
import com.sd.util.J_ToastUtil;
import com.sd.widget.J_MainMenuWidget;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.LocationEvent;
import com.belroria.roadleader.dao.CityListDao;
import com.belroria.roadleader.entity.CityEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.fragment.InteractiveFragment;
import com.belroria.roadleader.fragment.TrafficMainFragment;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.map.GeocodeUtil;
import com.belroria.roadleader.net.RoadListNet;
import com.belroria.roadleader.service.ChangeDataService;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.view.inter.OnFragmentResultListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class MapActivity extends BaseActivity implements J_MainMenuWidget.OnUsrDataChange {

    private String TAG = MapActivity.class.getSimpleName();
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    long lastTime;
    TrafficMainFragment roadMainFragment;

    InteractiveFragment interactiveFragment;
    private AMap aMap;//高德地图
    private MapView mapView;
    private DrawerLayout drawerLayout;
    J_MainMenuWidget mJMainMenuWidget;
    /**
     * Set once the first fix has been handled and never reset, so locationFinish runs at most once
     * per activity instance.
     */
    private boolean isLocation = false;
    /**
     * True while the first fix's city is being reverse-geocoded; the geocode callback clears it
     * and then runs locationFinish.
     */
    private boolean awaitingCity = false;
    /**
     * Latest fix from onLocationChanged; locationFinish reads it and treats a longitude of exactly
     * 0 as no fix.
     */
    private LatLng mLocation;
    private FragmentManager fm;
    /**
     * Assigned on each location event; writeSharedPreferences, setUserCity and locationFinish use
     * it, so a location event must arrive before any of them runs.
     */
    private User user;

    LatLng latLng=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores J_Config only when the activity is being recreated from saved state.
        if (savedInstanceState != null) J_Config.get().onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // The location subscriber is sticky, so registering hands over the last posted
        // AMapLocation right away instead of waiting for the next fix.
        EventBus.getDefault().register(this);
        new RoadListNet(RoadApplication.getInstance().mUser.getUid()).execute(true);
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs the saved state here, and the lifecycle methods below forward the matching
        // calls to it.
        mapView.onCreate(savedInstanceState);
        if (latLng!= null)
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));

        fm=getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        roadMainFragment= new TrafficMainFragment();
        ft.add(R.id.fragment,roadMainFragment, TrafficMainFragment.class.getSimpleName());
        // commitAllowingStateLoss lets the add go ahead even after state was saved; in that case
        // the transaction is not kept in the saved state.
        ft.commitAllowingStateLoss();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.dialog_bg, 5);
        mJMainMenuWidget = (J_MainMenuWidget) findViewById(R.id.menuView);
        mJMainMenuWidget.setDrawerLayout(drawerLayout);
        // The menu widget receives the drawer before init, and init also receives the saved state.
        mJMainMenuWidget.init(savedInstanceState);

        // A push message in the launch intent, stored under the J_PushMessage class name, opens
        // its target screen at once; handlerPush ignores a missing extra.
        handlerPush((J_PushMessage) getIntent().getSerializableExtra(J_PushMessage.class.getName()));
    }

    /**
     * Runs on the main thread for each AMapLocation posted to EventBus, including the last sticky
     * one delivered at registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {

            String info = "getLongitude=" + amapLocation.getLongitude() + ",getLatitude=" + amapLocation.getLatitude() + "getCity=" + amapLocation.getCity() + ";getProvince=" + amapLocation.getProvince();
            user = RoadApplication.getInstance().mUser;
            LogUtils.d(TAG, "info=" + info);
            mLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
            // Only a positive longitude counts as a usable fix: a fix at longitude 116.4 is
            // stored, while 0 shows the failure dialog.
            if (amapLocation.getLongitude() > 0) {
                user.setLocatedCityGPS(mLocation);
                user.setLastGps(mLocation, this);
                String cityName = amapLocation.getProvince();//省份
                // Without a province the city is unknown, so the point is reverse-geocoded; for
                // the first fix, awaitingCity postpones locationFinish until that lookup answers.
                if (StringUtils.isEmpty(cityName)) {
                    if (!isLocation) awaitingCity = true;
                    getAddress(new LatLonPoint(mLocation.latitude, mLocation.longitude));
                } else {
                    user.setLocatedProvince(cityName);
                    // The resolved name, which is the city or else the province, is stored with
                    // the fix.
                    String city = setUserCity(amapLocation.getProvince(), amapLocation.getCity(), amapLocation.getStreet());
                    writeSharedPreferences(mLocation, city);
                }

            } else {
                showDialog("定位失败");
            }
            // Only the first fix runs locationFinish and sets the map centre; later fixes just
            // refresh the stored location. When the city of the first fix is still being
            // geocoded, locationFinish runs from the geocode callback instead.
            if (!isLocation) {
                isLocation = true;
                if (!awaitingCity) locationFinish();

                if (mLocation.longitude > 0) {
                    user.setCenterLatLng(mLocation);
                }
            }
        }
    }

    /**
     * Sets the located city, then records the city and fix as the user's last city and last GPS,
     * which locationFinish uses when the longitude is 0.
     */
    private void writeSharedPreferences(LatLng latLng, String city) {
        user.setLocatedCity(city);
        user.setLastCity(city, this);
        user.setLastGps(latLng, this);
    }

    /**
     * Reverse-geocodes a point through GeocodeUtil and fills in the user's city, province and
     * street from the answer.
     */
    public void getAddress(final LatLonPoint latLonPoint) {

        GeocodeUtil geocodeUtil = GeocodeUtil.getInstance(this);
        geocodeUtil.getAddressListener(latLonPoint, new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // On success the street is taken from the street-number part of the address.
                // Whatever the result code, a pending first-fix locationFinish still runs, so a
                // failed lookup still completes the first fix.
                if (i == AMapException.CODE_AMAP_SUCCESS) {
                    RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                    String province = address.getProvince();//省
                    String city = address.getCity();//市
                    String cityName = setUserCity(province, city, address.getStreetNumber().getStreet());
                    user.setLocatedProvince(province);
                    writeSharedPreferences(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), cityName);
                }
                if (awaitingCity) {
                    awaitingCity = false;
                    locationFinish();
                }
                // When awaitingCity was set, this is a second sticky LocationEvent, posted after
                // the one locationFinish posts.
                LocationEvent event = new LocationEvent();
                event.cityName = user.getLocatedCity();
                EventBus.getDefault().postSticky(event);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
    }

    /**
     * Uses the city, or the province when the city is empty and the province is not. For example,
     * city "" with province "P" gives "P", and if both are empty the empty city is returned. The
     * street is stored as the located address.
     */
    private String setUserCity(String province, String city, String streetName) {
        String cityName = city;
        if (StringUtils.isEmpty(city) && !StringUtils.isEmpty(province))
            cityName = province;
        user.setLocatedCity(cityName);
        user.setLocatedAddress(streetName);
        return cityName;
    }

    private AlertDialog tipDialog;

    /**
     * Reuses one lazily built dialog, so repeated failures replace its message instead of stacking
     * dialogs.
     */
    private void showDialog(String msg) {
        if (tipDialog == null) tipDialog = new AlertDialog.Builder(this).create();
        tipDialog.setMessage(msg);
        tipDialog.show();
    }

    private void hideDialog() {
        if (tipDialog != null && tipDialog.isShowing()) tipDialog.dismiss();
    }

    //定位成败后判断，数据最后处理
    private void locationFinish() {
        // Chooses the working city after the first fix. With a longitude of exactly 0 it uses the
        // last stored city, or the initial city when neither a last city nor a last GPS was
        // stored; any other longitude hides the failure dialog and looks up the located city.
        CityEntity cityEntity = null;
        String lastCity = user.getLastCity();
        String lastGps = user.getLastGps();
        User mUser = RoadApplication.getInstance().mUser;
        if (mLocation.longitude == 0) {
            if (lastCity == null && lastGps == null) {
                cityEntity = CityListDao.getCityEntity(mUser.getInitCityName());
            } else {
                cityEntity = CityListDao.getCityEntity(lastCity);
            }

        } else {
            hideDialog();
            if (mUser.getLocatedCityGPS() != null && mUser.getLocatedCity() == null) {
                cityEntity = CityListDao.getCityEntity(mUser.getLocatedCity());
            } else if (mUser.getLocatedCityGPS() != null && mUser.getLocatedCity() != null) {
                cityEntity = CityListDao.getCityEntity(mUser.getLocatedCity());
            }
        }

        // A match with a non-empty code supplies the selected city, its radius and a search centre
        // parsed from its comma-separated gps string; without one, the located city code and the
        // initial coordinates are used.
        if (cityEntity != null && cityEntity.code.length() > 0) {
            mUser.setSelectedCityCode(cityEntity.code);
            mUser.setSelectCityGPS(cityEntity.gps);

            mUser.setSelectedCity(cityEntity.name);
            mUser.setSelectCityRadius(cityEntity.radius);

            mUser.setSearchGps(GPSHelper.getGPSLatLng(cityEntity.gps, ","));//用户中心GPS
        } else {
            mUser.setSelectedCityCode(mUser.getLocatedCityCode());
            mUser.setSelectCityGPS(GPSHelper.getGPSString(mUser.getInitLatLon()));

            mUser.setSearchGps(mUser.getInitLatLon());//用户中心GPS
        }
        // mLocation is always set before this method runs, so the search centre always ends as the
        // device fix, replacing the one chosen above; a matched entity also overwrites the located
        // city name and code.
        if (mLocation != null) {
            if (cityEntity != null) {
                mUser.setLocatedCity(cityEntity.name);
                mUser.setLocatedCityCode(cityEntity.code);
            }
            mUser.setSearchGps(mLocation);
        }
        // Posted as sticky, so subscribers that register later still receive the chosen city.
        LocationEvent event = new LocationEvent();
        event.cityName = mUser.getLocatedCity();
        EventBus.getDefault().postSticky(event);

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Pairs with the register in onCreate, so the destroyed activity stops receiving location
        // events.
        EventBus.getDefault().unregister(this);
        stopService(new Intent(this, ChangeDataService.class));
    }

    @Override
    public void onUsrChanged(J_Usr mUsr) {

    }

    public void closeMenu() {
        if (drawerLayout != null)
            drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public void onBackPressed() {

        // Exiting takes two presses within 2000 ms. A press at 10000 ms after lastTime 0 shows the
        // toast and records 10000; a press at 11500 ms (1500 ms later) quits the application.
        if ((System.currentTimeMillis() - lastTime) > 2000) {
            J_ToastUtil.get().showToast(this, R.string.click_again_exit);
            lastTime = System.currentTimeMillis();
        } else {
            J_CustomeApplication.get().quit();
            super.onBackPressed();
        }
    }

    public void handlerPush(J_PushMessage message) {
        if (message != null) {
            // Type 1 opens the message list, 2 the live room with the content as room id, and 3
            // the browser with the content as URL; other types do nothing.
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
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sends the result to the fragment in the content container and to each of its child
        // fragments that implements OnFragmentResultListener. A fragment must be attached there,
        // because its child manager is read before any check.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        List<Fragment> fragmentChildList = fragment.getChildFragmentManager().getFragments();
        if (fragment instanceof OnFragmentResultListener) {
            OnFragmentResultListener listener = (OnFragmentResultListener) fragment;
            listener.OnFragmentResult(requestCode, resultCode, data);
        }
        if (fragmentChildList != null && fragmentChildList.size() > 0) {
            for (Fragment f : fragmentChildList) {
                if (f instanceof OnFragmentResultListener) {
                    OnFragmentResultListener listener = (OnFragmentResultListener) f;
                    listener.OnFragmentResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
