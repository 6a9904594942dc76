/*
 * Shows a detail panel over the hosting activity's AMap map for one recorded item, taking the
 * item's type, time range and id from the fragment arguments. Creating the view registers with
 * EventBus, shows the loading dialog and remembers the user's map center and zoom. initLayout must
 * then be called with the root view to wire the buttons and send the CarInfoNet request. The
 * CarInfoEntity reply hides the other map markers once, stores the JSON and calls DataCallback;
 * outFragment moves the camera back and restores those markers. The favor and share buttons
 * require a logged-in user, and a "screenshot" activity result combines the panel with a map
 * screenshot, saves it and shows a dialog.
 */
package com.belroria.roadleader.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.activity.TrafficShareActivity;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CarInfoEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.net.CarInfoNet;
import com.belroria.roadleader.net.TrafficFavorNet;
import com.belroria.roadleader.utils.DateUtil;
import com.belroria.roadleader.utils.DialogUtil;
import com.belroria.roadleader.utils.Local;
import com.belroria.roadleader.utils.ScreenShotUtil;
import com.belroria.roadleader.utils.StringUtils;
import com.belroria.roadleader.utils.ToastUtils;
import com.belroria.roadleader.view.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FragmentItemBasic extends Fragment implements AMap.OnMapScreenShotListener, View.OnClickListener {
	private static final String TAG = FragmentItemBasic.class.getSimpleName();
	public Bundle data;
	public int mRt;
	/**
	 * The rt value treated as the image type: favoring sends the item's ids array, and shared
	 * titles get the image suffix; other values use shareId.
	 */
	public static final int mRt_IMAGE = 4;
	FragmentManager fragmentManager;
	Activity mContext;
	protected LoadingDialog loadingDialog;
	private boolean isHide = false;
	AMap aMap;
	private LatLng posCenter;
	private float fMapZoom;
	private Bitmap bp;
	private TextView btnFavor;
	private View view = null;
	/**
	 * Markers hidden by hideMarks, kept so that showMarks can make them visible again.
	 */
	private ArrayList<Marker> array;
	JSONObject jsData;
	private long stime;
	private long etime;
	public String shareId,shareU,share_pic,share_address,share_time;
	/**
	 * Makes changeCamera use a one-second animation instead of an instant move.
	 */
	boolean animated = true;

	User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		EventBus.getDefault().register(this);

		Local.MODE = 2004;
		mContext = getActivity();
		// The map lives in the hosting activity's layout, not in this fragment's view.
		aMap = ((TextureMapView) mContext.findViewById(R.id.map)).getMap();
		fragmentManager = getFragmentManager();

		user = RoadApplication.getInstance().mUser;
		loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.show();

		// Both branches take the center and zoom from user; on restore, the back stack is also
		// popped.
		if (savedInstanceState == null) {
			posCenter = aMap.getCameraPosition().target;
			fMapZoom = aMap.getCameraPosition().zoom;
			posCenter = user.getCenterLatLng();
			fMapZoom = user.getMapZoom();
		} else {
			fragmentManager.popBackStack();
			posCenter = user.getCenterLatLng();
			fMapZoom = user.getMapZoom();
		}
		array = new ArrayList<Marker>();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		if (animated) {
			aMap.animateCamera(update, 1000, callback);
		} else {
			aMap.moveCamera(update);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Hides every on-screen marker except those whose attached object's text is "detail", and
	 * records all of them, detail markers included, for showMarks.
	 */
	void hideMarks() {
		List<Marker> markerList = aMap.getMapScreenMarkers();
		if (markerList != null) {
			for (Marker m : markerList) {
				if (m.getObject() != null && m.getObject().toString().equals("detail"))
					continue;
				m.setVisible(false);
			}
			array.addAll(markerList);
		}
	}

	/**
	 * Makes every recorded marker visible and then drops the list.
	 */
	void showMarks() {
		if (array != null && array.size() > 0) {
			for (Marker marker : array) {
				marker.setVisible(true);
			}
			array.clear();
			array = null;
		}
	}

	/**
	 * A positive zoom pans and zooms to the saved fMapZoom rather than the passed value; zero or
	 * less only pans. Example: moveMapCenter(p, true, 15f) applies newLatLngZoom(p, fMapZoom).
	 */
	public void moveMapCenter(LatLng pos, boolean init, float zoom) {
		if (zoom > 0)
			changeCamera(CameraUpdateFactory.newLatLngZoom(pos, fMapZoom), null);
		else {
			changeCamera(CameraUpdateFactory.changeLatLng(pos), null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Undoes the map changes made for this panel. It detaches the touch listener, puts the map's
	 * center point back at the middle of the screen (540, 960 on a 1080×1920 display), returns to
	 * the remembered center and zoom, and shows the hidden markers.
	 */
	void outFragment() {
		aMap.setOnMapTouchListener(null);
		int xpos = (int)( RoadApplication.displayMetrics.widthPixels / 2f);
		int ypos = (int)( RoadApplication.displayMetrics.heightPixels / 2f);
		aMap.setPointToCenter(xpos, ypos);
		moveMapCenter(posCenter, true, fMapZoom);
		showMarks();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
	
	public void initLayout(View rootView) {
		view = rootView;
		// onActivityResult reads the drawing cache to capture this panel for the screenshot.
		view.setDrawingCacheEnabled(true);
		
		btnFavor = (TextView) view.findViewById(R.id.buttonFavor);
		// Measuring with UNSPECIFIED lets the view compute its natural size before layout.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		rootView.findViewById(R.id.buttonFavor).setOnClickListener(this);
		rootView.findViewById(R.id.buttonShare).setOnClickListener(this);
		
		// A missing "st" or "et" reads as 0; "param" becomes the obdid value of the query.
		data = getArguments();
		String param = data.getString("param");
		stime = data.getLong("st");
		etime = data.getLong("et");
		mRt = data.getInt("rt");
		// Example: param "A1" gives "obdid=A1&city=<selected city
		// code>&start_time=<st>&end_time=<et>", with both times formatted by DateUtil.
		param = "obdid=" + param + "&city=" + RoadApplication.getInstance().mUser.getSelectedCityCode() +
				"&start_time=" + DateUtil.getString(stime) + "&end_time=" + DateUtil.getString(etime);
		new CarInfoNet(param).execute(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonFavor:
			// Favoring requires a non-empty user id; otherwise a toast asks the user to log in.
			if (StringUtils.isEmpty(user.getUid())) {
				ToastUtils.showStringToast(mContext, "请先登录再来点赞");
				return;
			}
			// Image items need loaded data with an "ids" array, whose JSON text is sent as the id;
			// other types send shareId.
			if (mRt == mRt_IMAGE && (jsData == null || jsData.optJSONArray("ids") == null))
				return;
			loadingDialog.show();
			// The button is disabled while the request runs, so repeated taps send no extra
			// requests.
			btnFavor.setClickable(false);
			String id;
			if (mRt == mRt_IMAGE)
				id = jsData.optJSONArray("ids").toString();
			else
				id = shareId;
			new TrafficFavorNet(user.getUid(), mRt, id).execute(true);
			break;
		case R.id.buttonShare:
			if (StringUtils.isEmpty(user.getUid())) {
				ToastUtils.showStringToast(mContext, "请先登录再来分享");
				return;
			}
			// Sharing also needs shareId to be set; the intent carries it with the link, picture,
			// typed title and shared content text.
			if (shareId == null) {
				ToastUtils.showStringToast(mContext, "请选中视频再来分享~");
				return;
			}

			Intent intent = new Intent(mContext, TrafficShareActivity.class);
			intent.putExtra("id", shareId);
			intent.putExtra("u", shareU);
			intent.putExtra("imageUrl", share_pic);
			String title = share_address;
			if (mRt == mRt_IMAGE)
				title += "(路况图片)";
			else
				title += "(路况视频)";
			intent.putExtra("title", title);
			intent.putExtra("content",getResources().getString(R.string.share_content));
			// 10001 is the request code; onActivityResult checks only the returned "action" extra,
			// not this code.
			startActivityForResult(intent, 10001);
			break;
		default:
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoadData(CarInfoEntity carInfoEntity) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Result 0 is handled as success; any other result only closes the dialog.
		if (carInfoEntity.getResult()==0) {
			// isHide makes the markers hide only once per fragment, even if data loads again.
			if (!isHide) {
				isHide = true;
				hideMarks();
			}
			jsData = carInfoEntity.getJson();
			DataCallback();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void FavorNetCallBack(BaseEvent baseEvent) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (baseEvent.getEventId() == 50003) {
			// On 50003 the label switches: favor_car becomes favored_car and any other text
			// becomes favored; then the hand icon plays the amplify animation.
			if (btnFavor.getText().equals(getResources().getString(R.string.favor_car)))
				btnFavor.setText(R.string.favored_car);
			else
				btnFavor.setText(R.string.favored);
			ImageView imageView = (ImageView)view.findViewById(R.id.iv_hand);
			Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.animation_amplify);
			imageView.startAnimation(anim);
		} else if (baseEvent.getEventId() == 50004) {
			ToastUtils.showStringToast(mContext,"请求失败");
		}
	}

	/**
	 * Called after each successful load, once jsData is set; it does nothing here.
	 */
	void DataCallback() {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String action = data.getStringExtra("action");
			if (action != null && action.equals("screenshot")) {
				// The panel image is captured first and kept in bp until the map screenshot
				// callback combines the two.
				bp = view.getDrawingCache();
				aMap.getMapScreenShot(this);
			}
		}
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		// Merges the map bitmap with the panel capture, saves the result under the external cache
		// directory with the screenshot file name, shows the dialog, and only then recycles the
		// merged bitmap.
		Bitmap bmp = ScreenShotUtil.combineBitmap(bitmap, bp);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG , 50, byteArrayOutputStream);
		ScreenShotUtil.saveBitmap(bmp, new File(mContext.getExternalCacheDir() + "/" + mContext.getString( R.string.screenshot_pic_name)));
		
		Dialog dialog = DialogUtil.screenShotDialog(mContext);
		dialog.show();
		bmp.recycle();
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap, int status) {
		
	}
}
