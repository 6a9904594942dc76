/*
 * Shows a locating screen at start-up, waits for a location fix delivered through EventBus, and
 * stores the resolved city, GPS point and city code on the shared user object. It then forwards to
 * NewMainActivity or lets the user pick a city by hand. onCreate decides from two intent extras
 * whether the result is already known; otherwise it subscribes to sticky AMapLocation events, and
 * onLocationChanged fills the user and calls locationFinish once. When a fix carries no province,
 * getAddress reverse-geocodes the point asynchronously and writes the city later, posting a sticky
 * LocationEvent with the city name.
 */
package com.belroria.roadleader.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sd.util.SPUtils;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.LocationEvent;
import com.belroria.roadleader.dao.CityListDao;
import com.belroria.roadleader.entity.CityEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.map.GeocodeUtil;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GetLocationActivity extends BaseActivity implements View.OnClickListener{
	private User user;
	private TextView tv_btn,tv_status,tv_select,tv_city;
	/**
	 * isSuccess decides what tv_btn does: true opens the main screen, false opens the city picker.
	 */
	private boolean isEquals, isHave,isSuccess;//是否有城镇的gps,是否有初始rfid的城镇code
	private ImageView iv,iv_bg;
	private LinearLayout ll_success;
	private RelativeLayout rl_start;
	private Animation rotate;
	private CityEntity cityEntity;
	private static final String TAG = GetLocationActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_location);
		// initView must run first, because the branches below write to the views it looks up; it
		// also starts the spinner and keeps tv_btn disabled until a result is shown.
		initView();
		user = RoadApplication.getInstance().mUser;
		// Both extras default to true, so a launch without extras falls into the last branch and
		// waits for a location fix.
		isEquals = getIntent().getBooleanExtra("isEquals", true);
		isHave = getIntent().getBooleanExtra("isHave", true);
		showGPSContacts();
		//成功
		if (!isEquals) {
			tv_btn.setEnabled(true);
			tv_status.setText(getResources().getString(R.string.loc_success));
			rl_start.setVisibility(View.GONE);
			ll_success.setVisibility(View.VISIBLE);
			tv_city.setText(user.getLocatedCity());
			tv_city.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.icon_loc_success);
			tv_btn.setText("进入首页");
			tv_btn.setBackgroundResource(R.drawable.rounded_bg_green_16);
			tv_select.setVisibility(View.VISIBLE);
			isSuccess=true;
		} else if(!isHave){//没有rfid的citycode
			tv_btn.setEnabled(true);
			tv_status.setText(getResources().getString(R.string.loc_fail));
			rl_start.setVisibility(View.GONE);
			ll_success.setVisibility(View.VISIBLE);
			tv_city.setVisibility(View.GONE);
			iv.setImageResource(R.drawable.icon_loc_fail);
			tv_btn.setText("手动选择城市");
			tv_btn.setBackgroundResource(R.drawable.rounded_bg_green_16);
			tv_select.setVisibility(View.GONE);
			isSuccess=false;
		}else{
			// The first time this screen is shown, the flag is cleared and the screen waits for a
			// fix; on later launches, a user who already has a located GPS point goes straight to
			// the main screen.
			if(SPUtils.getBoolean(this, "isFirstShowLocation", true)){
				SPUtils.putBoolean(this, "isFirstShowLocation", false);
			}else{
				if (RoadApplication.getInstance().mUser.getLocatedCityGPS() != null) {
					startActivity(new Intent(GetLocationActivity.this, NewMainActivity.class));
					GetLocationActivity.this.finish();
					// Returning here skips the EventBus registration below.
					return;
				}
			}
		}
		// Registration comes last because the subscription is sticky: a location already posted is
		// delivered during this call, and locationFinish needs the views and the user set up
		// above.
		EventBus.getDefault().register(this);
	}

	private void initView() {
		tv_status=(TextView) findViewById(R.id.tv_status);
		ll_success=(LinearLayout) findViewById(R.id.ll_success);
		tv_city=(TextView) findViewById(R.id.tv_city);
		iv=(ImageView) findViewById(R.id.iv);
		rl_start=(RelativeLayout) findViewById(R.id.rl_start);
		iv_bg= (ImageView) findViewById(R.id.iv_bg);
		tv_btn= (TextView) findViewById(R.id.tv_btn);
		tv_select=(TextView) findViewById(R.id.tv_select);
		//动画
		rotate =  AnimationUtils.loadAnimation(this, R.anim.anim_circle);
		LinearInterpolator lir = new LinearInterpolator();
		rotate.setInterpolator(lir);// 设置插入器
		iv_bg.startAnimation(rotate);
		tv_btn.setEnabled(false);
		tv_btn.setOnClickListener(this);
		tv_select.setOnClickListener(this);
	}
	/**
	 * 定位数据回调
	 *
	 * @param amapLocation
	 */
	private LatLng mLocation;
	/**
	 * mLocation holds the latest fix and is shared with locationFinish; isLocation makes
	 * locationFinish run at most once per activity, even though updates keep arriving.
	 */
	private boolean isLocation=false;
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onLocationChanged(AMapLocation amapLocation) {
		LogUtils.d(TAG,"onLocationChanged");
		if (amapLocation != null) {
			String info = "getLongitude=" + amapLocation.getLongitude() + ",getLatitude=" + amapLocation.getLatitude()
					+ "getCity=" + amapLocation.getCity() + ";getProvince=" + amapLocation.getProvince();
			user = RoadApplication.getInstance().mUser;
			LogUtils.d(TAG,"info=" + info);
			mLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
			// A longitude above zero is treated as a usable fix; otherwise nothing is stored on
			// the user.
			if(amapLocation.getLongitude() > 0){
				user.setLocatedCityGPS(mLocation);
				user.setLastGps(mLocation, this);
				String province = amapLocation.getProvince();
				user.setDistrict(amapLocation.getDistrict());
				user.setStreet(amapLocation.getStreet());
				user.setNumber(amapLocation.getStreetNum());
				// Without a province, the city is resolved by reverse geocoding, which answers
				// later through getAddress's listener; otherwise the provider's own province and
				// city are stored right away.
				if(StringUtils.isEmpty(province)){
					getAddress(new LatLonPoint(mLocation.latitude, mLocation.longitude));
				}else{
					String address = setUserCity(amapLocation.getProvince(), amapLocation.getCity(),amapLocation.getStreet());
					writeSharedPreferences(mLocation, address, amapLocation.getCityCode());
				}
			}
			// Finishing is triggered either by a usable longitude or by a province name alone; for
			// example, a fix at longitude 0 with a province set still finishes, but takes the
			// failure branch in locationFinish.
			if(!isLocation && (mLocation.longitude > 0|| StringUtils.isValid(amapLocation.getProvince())) ){
				isLocation = true;
				locationFinish();
				if(mLocation.longitude > 0){
					user.setCenterLatLng(mLocation);
				}
			}
		}
	}
	/**
	 * Stores the city as both the located city and the last city, and the point as the last GPS.
	 * The city code comes from the local city list when it knows the name, otherwise from the code
	 * the location provider returned.
	 */
	private void writeSharedPreferences(LatLng gps,String city,String cityCode) {
		user.setLocatedCity(city);
		user.setLastCity(city, this);
		user.setLastGps(gps, this);
		user.setLocatedCityCode(CityListDao.getCityCode(city)!=null?CityListDao.getCityCode(city):cityCode);
	}
	/**
	 * 根据gps获取地址
	 * @param gps
	 */
	public void getAddress( LatLonPoint gps) {
		// The listener runs after this method returns; on any result code it posts a sticky
		// LocationEvent, so a failed lookup still announces whatever city the user already had.
		GeocodeUtil geocodeUtil = GeocodeUtil.getInstance(this);
		geocodeUtil.getAddressListener(gps, new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
				// 1000 表示逆地理编码成功
				if (rCode == 1000) {
						RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
						String province=address.getProvince();
						String city=address.getCity();
						// The street is taken from the street-number part of the reverse-geocoded
						// address.
						city =  setUserCity(province, city, address.getStreetNumber().getStreet());
					writeSharedPreferences(new LatLng(gps.getLatitude(),gps.getLongitude()), city, address.getCityCode());
				}
				LocationEvent event = new LocationEvent();
				event.cityName =  user.getLocatedCity();
				EventBus.getDefault().postSticky(event);
			}

			@Override
			public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

			}
		});

	}
	/**
	 * Stores the city and street on the user and returns the city; when the city is empty but the
	 * province is not, the province is used instead, e.g. province "P" with city "" gives located
	 * city "P".
	 */
	private String setUserCity(String province,String city,String address) {
		if(StringUtils.isEmpty(city) && !StringUtils.isEmpty(province))
			city = province;
		user.setLocatedCity(city);
		user.setLocatedAddress(address);
		return city;
	}

	/**
	 * Ends the waiting state: it stops the spinner, enables tv_btn, shows success or failure,
	 * fills the selected-city fields, posts a sticky LocationEvent and, on a usable fix, opens the
	 * main screen. It reads mLocation, so it is only called from onLocationChanged after the fix
	 * is stored.
	 */
	public void locationFinish(){
		tv_btn.setEnabled(true);
		iv_bg.clearAnimation();
		if(mLocation.longitude > 0){
			// The city entry is looked up by the located city name, or by the last stored city
			// when no located city is set.
			if(user.getLocatedCityGPS() != null && user.getLocatedCity() != null){
				cityEntity = CityListDao.getCityEntity(user.getLocatedCity());
			}else if(user.getLocatedCityGPS() != null && user.getLocatedCity() == null){
				cityEntity = CityListDao.getCityEntity(user.getLastCity());
			}
			//成功
			tv_status.setText(getResources().getString(R.string.loc_success));
			rl_start.setVisibility(View.GONE);
			ll_success.setVisibility(View.VISIBLE);
			tv_city.setText(user.getLocatedCity());
			tv_city.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.icon_loc_success);
			tv_btn.setText("进入首页");
			tv_btn.setBackgroundResource(R.drawable.rounded_bg_green_16);
			tv_select.setVisibility(View.VISIBLE);
			isSuccess=true;
		} else{//没有加判断是否有上次的city
			tv_status.setText(getResources().getString(R.string.loc_fail));
			rl_start.setVisibility(View.GONE);
			ll_success.setVisibility(View.VISIBLE);
			tv_city.setVisibility(View.GONE);
			iv.setImageResource(R.drawable.icon_loc_fail);
			tv_btn.setText("手动选择城市");
			tv_btn.setBackgroundResource(R.drawable.rounded_bg_green_16);
			tv_select.setVisibility(View.GONE);
			isSuccess=false;
		}
		// The selected city comes from the city list entry when one with a non-empty code was
		// found; otherwise the located code and the user's initial point are used.
		if(cityEntity != null && cityEntity.code.length() > 0){
			user.setSelectedCityCode(cityEntity.code);
			user.setSelectCityGPS(cityEntity.gps);
			user.setSelectedCity(cityEntity.name);
			user.setSelectCityRadius(cityEntity.radius);
			user.setSearchGps(GPSHelper.getGPSLatLng(cityEntity.gps, ","));
		}else{
			user.setSelectedCityCode(user.getLocatedCityCode());
			user.setSelectCityGPS(GPSHelper.getGPSString(user.getInitLatLon()));
			user.setSearchGps(user.getInitLatLon());
		}
		// A found entry overrides the located name and code with the city list's values; without
		// one, the point is reverse-geocoded and the city is filled in asynchronously.
		if (mLocation != null) {
			if (cityEntity != null) {
				user.setLocatedCity(cityEntity.name);
				user.setLocatedCityCode(cityEntity.code);
			} else {
				getAddress(new LatLonPoint(mLocation.latitude, mLocation.longitude));
			}
			user.setSearchGps(mLocation);
		}
		// This event carries the city as known now; a pending reverse geocode later posts another
		// sticky LocationEvent, which replaces this one for later subscribers.
		LocationEvent event = new LocationEvent();
		event .cityName = user.getLocatedCity();
		EventBus.getDefault().postSticky(event);
		// On a usable fix the screen forwards immediately, so the success layout is seen only
		// briefly; on failure it stays and offers the manual city choice.
		if (mLocation.longitude > 0) {
			Intent intent = new Intent(GetLocationActivity.this,NewMainActivity.class);
			intent.putExtra("isSelect",true);
			startActivity(intent);
			finish();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// tv_btn stays disabled until a result is shown, so isSuccess is already set when this
		// runs.
		case R.id.tv_btn:
			if(isSuccess){
				Intent intent = new Intent(GetLocationActivity.this,NewMainActivity.class);
				intent.putExtra("isSelect",true);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(GetLocationActivity.this, CitySelectActivity.class);
				startActivityForResult(intent,SELECT_CITY);
			}
			break;
		case R.id.tv_select:
			// Choosing a city by hand stops the spinner, but a fix that arrives later can still
			// finish this screen.
			iv_bg.clearAnimation();
			Intent intent = new Intent(GetLocationActivity.this, CitySelectActivity.class);
			startActivityForResult(intent,SELECT_CITY);
			break;

		}
	}
	private static final int SELECT_CITY = 100;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == SELECT_CITY){
			// A cancelled picker changes nothing; the selected city is read back from the user
			// rather than from the returned Intent.
			cityEntity = CityListDao.getCityEntity(user.getSelectedCity());
			if(resultCode != RESULT_OK || cityEntity == null){
				return;
			}
			user.setLocatedCity(cityEntity.name);
			// The city list keeps its point as a comma-separated string, which is parsed here into
			// a LatLng.
			user.setLocatedCityGPS(GPSHelper.getGPSLatLng(cityEntity.gps, ","));
			user.setLocatedCityCode(cityEntity.code);
			Intent intent = new Intent(GetLocationActivity.this,NewMainActivity.class);
			intent.putExtra("isSelect",true);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}



	/********************************加载各种权限*/
	/**
	 * 检查GPS是否开启并申请定位权限
	 */
	public void showGPSContacts() {
		String[] LOCATIONGPS = {android.Manifest.permission.ACCESS_COARSE_LOCATION,
				android.Manifest.permission.ACCESS_FINE_LOCATION};
		LocationManager alm = (LocationManager) this .getSystemService(Context.LOCATION_SERVICE);
		// Permission is requested only when the GPS provider is on and the device runs API 23 or
		// later; if fine location is already granted, nothing is asked.
		if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER))   {
			if (Build.VERSION.SDK_INT >= 23) {
				if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(LOCATIONGPS, 1000 );
				}
			}
		} else  {
			// With GPS off, the user is sent to the system location settings instead of being
			// asked for permission.
			Toast.makeText(this,  "系统检测到未开启GPS定位服务,请开启" , Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, 1315); //此为设置完成后返回到获取界面
		}
	}
}
