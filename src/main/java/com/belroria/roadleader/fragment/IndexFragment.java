/*
 * Home screen fragment: network requests started in onCreateView, on pull-to-refresh and on city
 * change answer through EventBus BaseEvents, which onIndexCallBack dispatches by event id on the
 * main thread. Those handlers fill five ViewPagers, set the badge counts, and cache the per-type
 * event lists and fmList in fields. Click handlers read those cached fields later, so a tap before
 * the matching event arrives takes the empty-list branch (toast or tab switch). Subscription runs
 * from onCreate to onDestroy, and the handlers cast the host to MainActivity.
 */
package com.belroria.roadleader.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.J_CustomeApplication;
import com.amap.api.maps.model.LatLng;
import com.sd.bean.J_Usr;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.CityTrafficMainActivity;
import com.belroria.roadleader.activity.HighSpeedActivity;
import com.belroria.roadleader.activity.NewFMActivity;
import com.belroria.roadleader.activity.MainActivity;
import com.belroria.roadleader.activity.NoInternetActivity;
import com.belroria.roadleader.adapter.IndexHeadViewPagerAdapter;
import com.belroria.roadleader.adapter.IndexHighPagerAdapter;
import com.belroria.roadleader.adapter.IndexLogoPagerAdapter;
import com.belroria.roadleader.adapter.IndexRoadPagerAdapter;
import com.belroria.roadleader.adapter.ViewPagerAdapter;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CityCamEntity;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.entity.ViewpagerNewsEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.nav.NavSearchA;
import com.belroria.roadleader.net.GetCityCamNet;
import com.belroria.roadleader.net.GetFmListNet;
import com.belroria.roadleader.net.HighEventNet;
import com.belroria.roadleader.net.RoadConditionNet;
import com.belroria.roadleader.net.StreamListNet;
import com.belroria.roadleader.net.ViewpagerNewsNet;
import com.belroria.roadleader.utils.CommonUtils;
import com.belroria.roadleader.utils.SharedPreferencesUtils;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.LoadingDialog;
import com.belroria.roadleader.view.RefreshScrollView;
import com.belroria.roadleader.view.webview.BrowserActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import widget.CircleIndicator;

/**
 * Implements four listener interfaces, so onClick(View), onRefresh, onHeadViewPagerClick and
 * onClick(MsgBean) are all routed here.
 */
public class IndexFragment extends Fragment implements View.OnClickListener, RefreshScrollView.RefreshCallBack,
		IndexHeadViewPagerAdapter.OnHeadViewPagerClickListener, IndexLogoPagerAdapter.OnClickListener {
	/**
	 * Checked in onActivityResult against the incoming request code.
	 */
	public static final int REQUEST_CODE_LOGIN = 102;
	private ViewPager pager_locus, pager_high, pager_road, pager_high_video, pager_logo;
	private CircleIndicator indicator_road, indicator_high_video, indicator_high;
	private TextView tv_dis_locus, tv_title_locus;
	private CircleIndicator circleIndicator_locus;
	private RelativeLayout rl_search;
	private RefreshScrollView scrollView;
	private J_Usr mJUser;
	private RelativeLayout ll_no_internet;
	private LoadingDialog loadingDialog;
	private TextView tv_close_num, tv_traffic_num, tv_help_num;
	/**
	 * Replaced on each initViewPager call, so it refers to whichever camera carousel was built
	 * last.
	 */
	private ViewPagerAdapter viewPagerAdapter;
	private Context mContext;
	private TextView tv_city, tv_view_locus;
	private User user;
	/**
	 * Null until event 1060 arrives; holds the full camera list before the show_home filter.
	 */
	private List<CityCamEntity> streamList;
	private ArrayList<FMBean> fmList;
	/**
	 * These four lists are null until event 7017 runs setData; the click handlers check for null
	 * and empty before using them.
	 */
	private List<HighEventEntity> accidentList;
	private List<HighEventEntity> trafficList;
	private List<HighEventEntity> serviceList;
	private List<HighEventEntity> stationList;
	private List<ViewpagerNewsEntity.MsgBean> msgBeans;
	private TextView tv_distance_high, tv_view_high, tv_title_high, tv_city_name;
	private TextView tv_high_name;
	private TextView tv_report;
	private String TAG = IndexFragment.class.getSimpleName();
	/**
	 * Read from shared preferences in initView with a default of true.
	 */
	boolean isFirstUse;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as the context for intents, toasts and the loading dialog.
		mContext = getActivity();
		// Paired with unregister in onDestroy, so events are received for the whole fragment
		// lifetime, not just while visible.
		EventBus.getDefault().register(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params come from the layout file
		// alone.
		View view = inflater.inflate(R.layout.layout_index, null);
		// Assumes the application user is already set; getJ_Usr is called on it without a null
		// check.
		user = RoadApplication.getInstance().mUser;
		mJUser = user.getJ_Usr();
		initView(view);

		// With no network, getData is skipped and loadingDialog stays null, which is why the 1090
		// and 1091 handlers null-check it before dismissing.
		if (CommonUtils.hasNetWork(getActivity())) {
			getData();
			loadingDialog = new LoadingDialog(mContext);
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} else {
			ToastUtils.showStringToast(getActivity(), getString(R.string.toast_no_network));
		}
		// Location fallback order: located city, then selected city, then a fixed coordinate, so
		// the requests below always get a position.
		LatLng latLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
		if (latLng == null) {
			latLng = RoadApplication.getInstance().mUser.getSelectCityGPS();
		}
		LatLng latLngs = new LatLng(36.6666030459, 117.0478122068);
		latLng = latLng == null ? latLngs : latLng;
		latLng = latLng == null ? new LatLng(0.0, 0.0) : latLng;
		// Uses the located city GPS directly, not the fallback latLng computed above.
		new HighEventNet(user.getUid(), GPSHelper.getGPSString(user.getLocatedCityGPS()), user.getFreshRadius(), 0).execute(true);
		// Coordinates are sent as "latitude,longitude", e.g. the fixed fallback gives
		// "36.6666030459,117.0478122068".
		new StreamListNet(user.getUid(), latLng.latitude + "," + latLng.longitude).execute(true);
		String lat = latLng.latitude + "," + latLng.longitude;
		new RoadConditionNet(lat).execute(true);

		return view;
	}

	/**
	 * Binds every view field and makes this fragment the click listener for each tappable view, so
	 * all taps land in onClick(View).
	 */
	private void initView(View view) {
		pager_locus = (ViewPager) view.findViewById(R.id.pager_locus);
		pager_high = (ViewPager) view.findViewById(R.id.pager_high);
		pager_road = (ViewPager) view.findViewById(R.id.pager_road);
		tv_dis_locus = (TextView) view.findViewById(R.id.tv_distance_locus);
		tv_title_locus = (TextView) view.findViewById(R.id.tv_title_locus);
		circleIndicator_locus = (CircleIndicator) view.findViewById(R.id.indicator_locus);
		indicator_road = (CircleIndicator) view.findViewById(R.id.indicator_road);
		indicator_high = (CircleIndicator) view.findViewById(R.id.indicator_high);
		tv_city = (TextView) view.findViewById(R.id.tv_city);
		rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
		tv_view_locus = (TextView) view.findViewById(R.id.tv_view_locus);
		scrollView = (RefreshScrollView) view.findViewById(R.id.scroll);
		ll_no_internet = (RelativeLayout) view.findViewById(R.id.ll_no_internet);
		tv_close_num = (TextView) view.findViewById(R.id.tv_close_num);
		tv_traffic_num = (TextView) view.findViewById(R.id.tv_traffic_num);
		tv_help_num = (TextView) view.findViewById(R.id.tv_help_num);
		tv_distance_high = (TextView) view.findViewById(R.id.tv_distance_high);
		tv_title_high = (TextView) view.findViewById(R.id.tv_title_high);
		tv_view_high = (TextView) view.findViewById(R.id.tv_view_high);
		indicator_high_video = (CircleIndicator) view.findViewById(R.id.indicator_high_video);
		pager_high_video = (ViewPager) view.findViewById(R.id.pager_high_video);
		tv_city_name = (TextView) view.findViewById(R.id.tv_city_name);
		tv_high_name = (TextView) view.findViewById(R.id.tv_high_name);
		tv_report = (TextView) view.findViewById(R.id.tv_report);
		pager_logo = (ViewPager) view.findViewById(R.id.pager_logo);
		view.findViewById(R.id.iv_fm).setOnClickListener(this);
		view.findViewById(R.id.ll_service).setOnClickListener(this);
		view.findViewById(R.id.rl_close).setOnClickListener(this);
		view.findViewById(R.id.rl_traffic).setOnClickListener(this);
		view.findViewById(R.id.rl_help).setOnClickListener(this);
		view.findViewById(R.id.ll_police).setOnClickListener(this);
		view.findViewById(R.id.tv_smart_service_area).setOnClickListener(this);
		rl_search.setOnClickListener(this);
		scrollView.setRefreshCallBack(this);
		ll_no_internet.setOnClickListener(this);
		view.findViewById(R.id.tv_road).setOnClickListener(this);
		view.findViewById(R.id.tv_smart_highway).setOnClickListener(this);
		view.findViewById(R.id.tv_fm).setOnClickListener(this);
		// Both city labels start from user.getCity(); checkCity later compares tv_city's text with
		// the user's selection to detect a change.
		tv_city.setText(user.getCity());
		tv_city_name.setText(user.getCity());
		tv_city_name.setOnClickListener(this);
		tv_high_name.setOnClickListener(this);
		tv_report.setOnClickListener(this);
		// getParam returns an Object whose type follows the default, so the Boolean default makes
		// the cast valid.
		isFirstUse = (boolean) SharedPreferencesUtils.getParam(getActivity(), "isFirstUse", true);
		scrollView.scrollTo(0, 0);
		new HighEventNet(user.getUid(), GPSHelper.getGPSString(user.getLocatedCityGPS()), user.getFreshRadius(), 0).execute(true);
	}

	/**
	 * Shared by the located-city camera carousel (type 1, event 1090) and the highway video
	 * carousel (type 2, event 1060); type is passed through to ViewPagerAdapter.
	 */
	private void initViewPager(final List<CityCamEntity> cityCamEntityList,
							   final TextView tv_dis, final TextView tv_title, final TextView tv_view,
							   final ViewPager viewPager, CircleIndicator indicator, final int type) {
		// The labels are seeded from entry 0 and updated by onPageSelected. An empty list (no
		// camera marked for the home page) leaves them as they are.
		if (!cityCamEntityList.isEmpty()) {
			tv_dis.setText("距离" + cityCamEntityList.get(0).getDis() + "KM");
			tv_title.setText(cityCamEntityList.get(0).getLoc());
			tv_view.setText(cityCamEntityList.get(0).getV() + "人");
		}
		viewPager.setCurrentItem(0);
		// A new adapter on the child fragment manager is built on every call, replacing the
		// pager's previous one.
		viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
		viewPagerAdapter.setCamData(cityCamEntityList, type);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Indexes the same list the adapter was given, so page positions and list indices
				// must stay in step.
				tv_title.setText(cityCamEntityList.get(position).getLoc());
				tv_dis.setText("距离" + cityCamEntityList.get(position).getDis() + "KM");
				tv_view.setText(cityCamEntityList.get(position).getV() + "人");
			}

			@Override
			public void onPageScrollStateChanged(int postion) {

			}
		});
		// Bound after setAdapter so the indicator can read the adapter's page count.
		indicator.setViewPager(viewPager);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on resume and again in onHiddenChanged, because showing a hidden fragment does not
		// call onResume.
		checkCity();
		checkLoginStatusChange();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// The cast assumes this fragment is hosted by MainActivity. Its 路况 (traffic) tab is index 1.
		MainActivity newMainActivity = (MainActivity) getActivity();
		switch (v.getId()) {
			case R.id.ll_service:
			case R.id.tv_smart_service_area:
				// The list is placed in HighEventEntity's static holder before launch rather than
				// sent as an intent extra.
				if (serviceList != null && serviceList.size() > 0) {
					HighEventEntity.setHighEventEntityList(serviceList);
					intToHighSpeedActivity(5);
				} else {
					ToastUtils.showLongToast(mContext, "附近没有服务区");
				}

				break;
			case R.id.iv_fm:
				newMainActivity.tabItemSelected(1);
				newMainActivity.onTabSelected(1);
				break;
			case R.id.rl_search:
				if (user.getLocatedCityGPS() == null) {
					ToastUtils.showStringToast(mContext, "定位失败");
				} else {
					startActivity(new Intent(mContext, NavSearchA.class));
				}

				break;
			case R.id.ll_no_internet:
				startActivity(new Intent(mContext, NoInternetActivity.class));
				break;
			case R.id.tv_road:
				// Started through the activity, so the result goes to the activity's
				// onActivityResult, unlike intToHighSpeedActivity, which starts from the fragment.
				getActivity().startActivityForResult(new Intent(mContext, CityTrafficMainActivity.class), 100);
				break;
			case R.id.tv_smart_highway:
				intToHighSpeedActivity(-1);
				break;
			case R.id.tv_city_name:
				getActivity().startActivityForResult(new Intent(mContext, CityTrafficMainActivity.class), 100);
				break;
			case R.id.rl_close:
				if (stationList != null && stationList.size() > 0) {
					HighEventEntity.setHighEventEntityList(stationList);
					intToHighSpeedActivity(1);
				} else {
					ToastUtils.showLongToast(mContext, "附近没有关闭收费站");
				}

				break;
			case R.id.rl_traffic:
				if (trafficList != null && trafficList.size() > 0) {
					HighEventEntity.setHighEventEntityList(trafficList);
					intToHighSpeedActivity(4);
				} else {
					ToastUtils.showLongToast(mContext, "附近没有拥堵路段");
				}
				break;
			case R.id.rl_help:
				if (accidentList != null && accidentList.size() > 0) {
					HighEventEntity.setHighEventEntityList(accidentList);
					intToHighSpeedActivity(0);
				} else {
					ToastUtils.showLongToast(mContext, "附近没有事故路段");
				}

				break;
			case R.id.ll_police:
				intToHighSpeedActivity(7);
				break;
			case R.id.tv_fm:
				newMainActivity.tabItemSelected(1);
				newMainActivity.onTabSelected(1);
				break;
			case R.id.tv_high_name:
				intToHighSpeedActivity(-1);
				break;
			case R.id.tv_report:
				Intent intent = new Intent(getActivity(), NewFMActivity.class);
				// The loop does not break, so the last bean with hdState 1 becomes the "broadcast"
				// extra; with states [1,0,1] the third bean is sent, and with none the extra is
				// absent.
				if (fmList != null && fmList.size() != 0) //防错
				{
					for (int i = 0; i < fmList.size(); i++) {
						FMBean fmBean = fmList.get(i);
						if (fmBean.getHdState() == 1) {
							intent.putExtra("broadcast", fmBean);
						}
					}
					intent.putExtra("is_host", false);
					intent.putExtra("type", 3);
					startActivity(intent);
				} else {
					newMainActivity.tabItemSelected(1);
					newMainActivity.onTabSelected(1);
				}
				break;
		}
	}

	/**
	 * The type values match the StateIDs listed in setData (5 service area, 1 closed toll station,
	 * 4 congestion, 0 accident, 7 manual camera); -1 is used by the entries that set no list
	 * first.
	 */
	void intToHighSpeedActivity(int type) {
		Intent intent = new Intent(mContext, HighSpeedActivity.class);
		intent.putExtra("type", type);
		// Fragment-level startActivityForResult, so the result returns to this fragment with
		// request code 100.
		startActivityForResult(intent, 100);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			checkCity();
			checkLoginStatusChange();
		}
	}

	/**
	 * 检查是否登录状态
	 */
	private void checkLoginStatusChange() {
		if (mJUser == null) {
			mJUser = user.getJ_Usr();
		}
		if (mJUser == null) {

		} else {
			mJUser = user.getJ_Usr();
			if (mJUser == null) {
			}
		}
	}

	/**
	 * On a city change, both labels take the selected city and road conditions are requested again
	 * for that city's GPS, which must be non-null here.
	 */
	public void checkCity() {
		boolean isChange = user.isChangeCity(tv_city.getText().toString());
		if (isChange) {
			tv_city.setText(user.getSelectedCity());
			tv_city_name.setText(user.getSelectedCity());
			LatLng latLng = RoadApplication.getInstance().mUser.getSelectCityGPS();

			String lat = latLng.latitude + "," + latLng.longitude;
			new RoadConditionNet(lat).execute(true);
		}
	}

	/**
	 * Fires three requests whose results come back as events; called on first creation when online
	 * and on every pull-to-refresh.
	 */
	private void getData() {
		new GetCityCamNet("172820526663").execute(true);
		new ViewpagerNewsNet("").execute(true);
		new GetFmListNet().execute(true);
	}

	/**
	 * 返回数据
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onIndexCallBack(BaseEvent baseEvent) {
		switch (baseEvent.getEventId()) {
			case 7017:
				// The full list goes to HighEventEntity's static store before filtering for the
				// badges and the carousel.
				List<HighEventEntity> highEntities = (List<HighEventEntity>) baseEvent.getObject();
				HighEventEntity.setAllHighEventList(highEntities);
				setData(highEntities);
				// Keeps only StateIDs 0 to 4, sorts them by HighEventEntity's ordering and shows
				// at most five; with 8 events, list indices 0 to 4 are shown.
				List<HighEventEntity> list = getData(highEntities);
				Collections.sort(list);
				List<HighEventEntity> setList = new ArrayList<>();
				if (list.size() > 5) {
					for (int i = 0; i < 5; i++) {
						setList.add(list.get(i));
					}
				} else {
					setList.addAll(list);
				}
				Collections.sort(setList);
				IndexHighPagerAdapter adapter = new IndexHighPagerAdapter(getChildFragmentManager(), setList);
				// Looked up through the activity, not the fragment's view; the section is made
				// visible when this event arrives, even if setList is empty.
				getActivity().findViewById(R.id.rl_high).setVisibility(View.VISIBLE);
				pager_high.setAdapter(adapter);
				indicator_high.setViewPager(pager_high);
				break;
			case 7030:
				List<ItemMovie> entityList = (List<ItemMovie>) baseEvent.getObject();
				// A null or empty payload exits before ll_traffic is made visible, so the section
				// is left as it was.
				if (entityList == null || entityList.size() == 0) {
					break;
				}
				getActivity().findViewById(R.id.ll_traffic).setVisibility(View.VISIBLE);
				IndexRoadPagerAdapter indexRoadPagerAdapter = new IndexRoadPagerAdapter(getChildFragmentManager(), entityList);
				pager_road.setAdapter(indexRoadPagerAdapter);
				indicator_road.setViewPager(pager_road);
				break;
			case 1060:
				// Only entries with show_home == 1 go to the pager, which may leave it empty.
				streamList = (List<CityCamEntity>) baseEvent.getObject();
				// The unfiltered list is stored statically; only the filtered copy feeds the
				// carousel.
				CityCamEntity.setHighList(streamList);
				List<CityCamEntity> hList = new ArrayList<>();
				for (int i = 0; i < streamList.size(); i++) {
					CityCamEntity cityCamEntity = streamList.get(i);
					if (cityCamEntity.getShow_home() == 1) {
						hList.add(cityCamEntity);
					}
				}
				initViewPager(hList, tv_distance_high, tv_title_high, tv_view_high, pager_high_video, indicator_high_video, 2);
				break;
			case 7064:
				ViewpagerNewsEntity newsEntity = (ViewpagerNewsEntity) baseEvent.getObject();
				// A missing or empty message list is replaced by one default entry, so the logo
				// pager always has at least one page.
				if (newsEntity == null || newsEntity.getMsg() == null || newsEntity.getMsg().size() == 0) {
					newsEntity = new ViewpagerNewsEntity();
					newsEntity.setMsg(new ArrayList<ViewpagerNewsEntity.MsgBean>());
					newsEntity.getMsg().add(0, ViewpagerNewsEntity.getDefaultVideoEntity());
				}
				msgBeans = newsEntity.getMsg();
				IndexLogoPagerAdapter indexLogoPagerAdapter = new IndexLogoPagerAdapter(getChildFragmentManager(),
						msgBeans);
				pager_logo.setAdapter(indexLogoPagerAdapter);
				// Clicks on a logo page call onClick(MsgBean) below.
				indexLogoPagerAdapter.setOnClickListener(this);
				break;
			case 1090:
				/**
				 *
				 * 当前城市数据
				 */
				ll_no_internet.setVisibility(View.GONE);
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (user == null) {
					// Returns from the handler; since this case is last-acting, the effect matches
					// break.
					return;
				}

				user.getAllCityCameraList(2);
				// Only located-city cameras with show_home == 1 reach the carousel, built as type
				// 1.
				List<CityCamEntity> cityList = user.getAllCityCameraList(1);
				List<CityCamEntity> allList = new ArrayList<>();
				for (int i = 0; i < cityList.size(); i++) {

					CityCamEntity cityCamEntity = cityList.get(i);
					if (cityCamEntity.getShow_home() == 1) {
						allList.add(cityCamEntity);
					}
				}
				initViewPager(allList, tv_dis_locus, tv_title_locus, tv_view_locus, pager_locus, circleIndicator_locus,
						1);
				scrollView.onRefreshComplete();

				break;
			case 1091:
				// Failure path; like 1090, it ends the refresh so the pull indicator stops in
				// either outcome.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ToastUtils.showLongToast(mContext, "获取数据失败");
				scrollView.onRefreshComplete();
				break;
			case 8082:
				// Copied into a fresh list, replacing any earlier fmList rather than appending to
				// it.
				List<FMBean> fmBeans = (ArrayList<FMBean>) baseEvent.getObject();
				fmList = new ArrayList<>();
				for (FMBean bean : fmBeans) {
					fmList.add(bean);
				}
				break;
		}
	}

	private void setData(List<HighEventEntity> highEntities) {
        /*
         *高速服务区StateID=5
        事故救援StateID=0
                测速摄像头手动增的StateID=7
                自动的StateID=6
                关闭收费站 StateID=1
                拥堵StateID=4*/

		serviceList = HighEventEntity.getEventList(highEntities, 5);
		// getEt is compared with equals, so every station entry must have a non-null et.
		stationList = HighEventEntity.getEventList(highEntities, 1);
		trafficList = HighEventEntity.getEventList(highEntities, 4);
		accidentList = HighEventEntity.getEventList(highEntities, 0);
		ArrayList<HighEventEntity> list = new ArrayList<>();
		for (int i = 0; i < stationList.size(); i++) {
			if (stationList.get(i).getEt().equals("交通管制")) {
				list.add(stationList.get(i));
			}
		}
		// Matches are removed after the scan so the index loop is not disturbed; stations marked
		// "交通管制" (traffic control) are then missing from both the close badge and the list opened
		// by rl_close.
		stationList.removeAll(list);
		setBg(stationList.size(), tv_close_num);
		setBg(trafficList.size(), tv_traffic_num);
		setBg(accidentList.size(), tv_help_num);
	}

	/**
	 * A count of 0 changes nothing on the view.
	 */
	private void setBg(int num, TextView view) {
		if (num > 0) {
			view.setVisibility(View.VISIBLE);
			view.setText("" + num);
			// Two-digit counts get 10px side padding and the rounded red background, e.g. 12 shows
			// as "12" in a wider badge.
			if (num >= 10) {
				view.setPadding(10, 0, 10, 0);
				view.setBackgroundResource(R.drawable.round_red_bg);
			}
		}
	}

	/**
	 * Concatenates StateIDs 0, 1, 2, 3, 4 in that order, so service areas (5) and cameras (6, 7)
	 * never reach the highway carousel.
	 */
	List<HighEventEntity> getData(List<HighEventEntity> highEntities) {
		List<HighEventEntity> highEventList = new ArrayList<HighEventEntity>();
		for (int i = 0; i < 5; i++) {
			highEventList.addAll(HighEventEntity.getEventList(highEntities, i));
		}
		return highEventList;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the register call in onCreate.
		EventBus.getDefault().unregister(this);
		if (pager_locus != null) {
			pager_locus.removeAllViews();
		}
		// Clears a static field on the application class when this fragment is destroyed.
		RoadApplication.mInterphone = null;
	}

	@Override
	public void onRefresh() {
		// Re-runs the three requests from getData; the refresh indicator is ended in the 1090 and
		// 1091 handlers.
		getData();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_LOGIN) {
			if (J_CustomeApplication.get().isLogin()) {
			} else {

			}
		}
	}

	@Override
	public void onHeadViewPagerClick(int position, ViewpagerNewsEntity.MsgBean msgBean) {
		// Unlike the other click handlers, this one checks the host for null before switching
		// tabs.
		MainActivity newMainActivity = (MainActivity) getActivity();
		// This matches by roomID, while onClick for type 2 matches by rid. If there is no match,
		// or the FM list has not arrived yet, it falls back to the traffic tab.
		if (msgBean != null && !TextUtils.isEmpty(msgBean.getFmid()) && fmList != null) {
			for (FMBean bean : fmList) {
				// Compares against getRoomID, which must be non-null for every bean in fmList.
				if (bean.getRoomID().equals(msgBean.getFmid())) {
					Intent intent = new Intent(mContext, NewFMActivity.class);
					intent.putExtra("broadcast", bean);
					intent.putExtra("is_host", false);
					startActivity(intent);
					return;
				}
			}
		}
		if (newMainActivity != null) {
			newMainActivity.tabItemSelected(1);
			newMainActivity.onTabSelected(1);
		}
	}

	@Override
	public void onClick(ViewpagerNewsEntity.MsgBean msgBean) {
		MainActivity newMainActivity = (MainActivity) getActivity();
		// 类型type 1.直跳到FM模块 2.直跳到FM的指定子模块 其他.跳到外链接
		if (msgBean == null) {
			newMainActivity.tabItemSelected(1);
			newMainActivity.onTabSelected(1);
		} else if (msgBean.getType().equals("1")) {
			newMainActivity.tabItemSelected(1);
			newMainActivity.onTabSelected(1);
		} else if (msgBean.getType().equals("2")) {
			// When a fmid is given and fmList is loaded but nothing matches, the method returns
			// with no navigation; the tab switch runs only when fmid is empty or fmList is null.
			if (!StringUtils.isEmpty(msgBean.getFmid()) && fmList != null) {
				for (FMBean bean : fmList) {
					// rid is turned into a string for the match, so a fmid of "12" matches the
					// bean whose rid is 12.
					if (("" + bean.getRid()).equals(msgBean.getFmid())) {
						Intent fmIntent = new Intent(mContext, NewFMActivity.class);
						fmIntent.putExtra("broadcast", bean);
						fmIntent.putExtra("is_host", false);
						startActivity(fmIntent);
						return;
					}
				}
				return;
			}
			newMainActivity.tabItemSelected(1);
			newMainActivity.onTabSelected(1);
		} else {
			// Any other type opens the detail URL in BrowserActivity titled "新闻详情" (news detail),
			// or falls back to the traffic tab when the URL is empty.
			if (StringUtils.isEmpty(msgBean.getDetailurl())) {
				newMainActivity.tabItemSelected(1);
				newMainActivity.onTabSelected(1);
			} else {
				startActivity(new Intent(mContext, BrowserActivity.class)
						.putExtra("title", "新闻详情").putExtra("url", msgBean.getDetailurl()));
			}
		}

	}
}
