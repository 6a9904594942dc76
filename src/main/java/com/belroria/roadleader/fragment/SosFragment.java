/*
 * Map screen built on BaseFragment, using its inherited aMap and user. It offsets the map's center
 * point to one third of the screen width and height, shows the user's position and zooms to the
 * located city at level 14. When the fragment is hidden it clears the map and puts the center back
 * at the screen middle; when shown again it repeats the setup.
 */
package com.belroria.roadleader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.CameraUpdateFactory;
import com.belroria.roadleader.RoadApplication;

public class SosFragment extends BaseFragment {
	private static final String TAG = SosFragment.class.getSimpleName();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view= super.onCreateView(inflater, container, savedInstanceState);
		// Runs after the base view has been created.
		initView();
		return view;
	}



	@Override
	void initView() {
		super.initView();
		initMap();
	}

	private void initMap(){
		// For example, on a 1080×1920 screen the center point becomes (360, 640).
		int center_x = RoadApplication.displayMetrics.widthPixels / 3;
		int center_y = RoadApplication.displayMetrics.heightPixels / 3;
		aMap.setPointToCenter(center_x, center_y);
		showMyPosition();
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(user.getLocatedCityGPS(), 14));
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			// Clears everything drawn on the map, then sets the center back to the screen middle,
			// (540, 960) on a 1080×1920 screen.
			aMap.clear();
			aMap.setPointToCenter(RoadApplication.displayMetrics.widthPixels /2,
					RoadApplication.displayMetrics.heightPixels / 2);
		}else {
			initMap();
		}
	}
}
