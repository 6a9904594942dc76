/*
 * Helpers for map data: one picks out the listed items whose markers are currently drawn on
 * screen, with the selected marker's item first, and the other turns a JSON array of
 * underscore-separated GPS strings into an ordered list of points with speeds. Both are stateless
 * static methods.
 */
package com.belroria.roadleader.map;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belroria.roadleader.entity.GPSSpeed;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.utils.NumberUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MapUtil {
	private static String TAG = MapUtil.class.getSimpleName();
	/**
	 * Items are matched to on-screen markers by position equality, not by identity. An item of
	 * data type 3 is added once for each visible marker at its position. An empty list is returned
	 * when nothing is on screen.
	 */
	public static ArrayList<ItemMovie> getMapMarkerList(AMap map,List<ItemMovie> allList, Marker selectMarker) {
		List<Marker> markerList = map.getMapScreenMarkers();

		ArrayList<ItemMovie> itemPms = new ArrayList<ItemMovie>();
		// 转换视频类 to 点坐标markder
		if (markerList != null && markerList.size() > 0) {
			// 遍历所有打点数据
			for (int i = 0; i < allList.size(); i++) {
				ItemMovie itemMovie = allList.get(i);
				// 遍历显示的点数据
				for (int j = 0; j < markerList.size(); j++) {
					if (markerList.get(j) != null
							&& markerList.get(j).getPosition().equals(itemMovie.getMarker().getPosition())
							&& itemMovie.getDataType() == 3) {
						// Each match at the selected marker's position is inserted at index 0, so
						// the last such match ends up first.
						if (selectMarker.getPosition().equals(markerList.get(j).getPosition())) {
							itemPms.add(0, itemMovie);
						} else
							itemPms.add(itemMovie);
					}
				}
			}
		}
		return itemPms;
	}

	/**
	 * Entries have the form lat_lng_speed or lat_lng. For example, "30.5_114.3_42" gives speed 42
	 * and "30.5_114.3" gives the default 15.0. Entries without an underscore, or with a coordinate
	 * equal to 0, are skipped.
	 */
	public static LinkedList<GPSSpeed> getLineList(JSONArray js_gps) {
		LinkedList<GPSSpeed> lstGPS = new LinkedList<>();
		for (int i = 0, len = js_gps.length(); i < len; i++) {
			try {
				String sg = (String) js_gps.get(i);
				if (sg.contains("_")) {
					String[] strings = sg.split("_");
					if (strings.length >= 3) {
						double lat = NumberUtil.parseDouble(strings[0]);
						double lng = NumberUtil.parseDouble(strings[1]);
						if (!(lat == 0 || lng == 0)) {
							double spd = Double.parseDouble(strings[2]);
							LatLng pos = new LatLng(lat, lng);
							lstGPS.add(new GPSSpeed(pos, spd));
						}
					} else {
						if (strings.length >= 2) {
							double lat = NumberUtil.parseDouble(strings[0]);
							double lng = NumberUtil.parseDouble(strings[1]);
							if (!(lat == 0 || lng == 0)) {
								double spd = 15.0;
								LatLng pos = new LatLng(lat, lng);
								lstGPS.add(new GPSSpeed(pos, spd));
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON read error ends the loop, but the points parsed so far are still
				// returned.
				break;
			}
		}
		return lstGPS;
	}
}
