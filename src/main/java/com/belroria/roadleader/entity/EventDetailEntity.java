/*
 * Builds a station record from JSON, including a list of nearby stations read from the `stlist`
 * array. Each nearby station carries its distance from the user's located city when that location
 * is known. The JSON constructor is the only path that fills `nearStationList`; the no-argument
 * constructor leaves it empty, for callers that use setters. `getPileNo` reformats the stored
 * mileage into a K-prefixed form, and `getDis` rounds the stored distance on every read.
 */
package com.belroria.roadleader.entity;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailEntity extends ResEntity {
	private String TAG = EventDetailEntity.class.getSimpleName();
	/**
	 说明	key	数据类型	样例数据
	 站名	    stName	string	角美枢纽
	 位置(暂时不用）	location	string	http:?xxxx
	 图片(暂时不用）	turl	string	http:?xxxx
	 摄像头IP(暂时不用）	url	string	
	 gps坐标	gps	string	117.99941,24.438239
	 里程	pileNo	string	K292+506
	 */
	private String stName;
	private String location;
	private String turl;
	private String url;
	private String gps;
	private String pileNo;


	/**
	 * Stays 0 when no located-city GPS was available during parsing, or when the entity was built
	 * without JSON.
	 */
	private float dis = 0;
	private String roadCode;
	private String roadName;
	private String stid;

	private List<EventDetailEntity> nearStationList = new ArrayList<EventDetailEntity>();
	private String adminType;

	public EventDetailEntity() {
		super();
	}

	public EventDetailEntity(JSONObject jsonObject) {
		super();
		initData(jsonObject);
	}

	/**
	 * `optString` gives an empty string for a missing key, so after parsing every top-level string
	 * field is non-null. Nested entries read their mileage from the key `pipeno`, not `pileNo`.
	 */
	private void initData(JSONObject jsonObject) {
		stName = jsonObject.optString("stName");
		location = jsonObject.optString("location");
		turl = jsonObject.optString("turl");
		url = jsonObject.optString("url");
		gps = jsonObject.optString("gps");
		pileNo = jsonObject.optString("pileNo");

		JSONArray JsStlist  = jsonObject.optJSONArray("stlist");
		if (JsStlist != null ) {
			for (int i = 0; i < JsStlist.length();i++){
				// If `getJSONObject` throws, `detailEntity` stays null and that null is still
				// added to the list. Readers of `getNearStationList` must allow null entries.
				EventDetailEntity detailEntity = null;
				try {
					JSONObject jsob = JsStlist.getJSONObject(i);
					detailEntity = new EventDetailEntity();
					detailEntity.setPileNo(jsob.optString("pipeno"));
					detailEntity.setAdminType(jsob.optString("adminType"));
					detailEntity.setStName(jsob.optString("name"));
					detailEntity.setGps(jsob.optString("gps"));
					detailEntity.setRoadCode(jsob.optString("roadCode"));
					detailEntity.setRoadName(jsob.optString("roadName"));
					detailEntity.setStid(jsob.optString("stid"));

					// Distance runs from the user's located city coordinates to the nearby
					// station's `gps`, which `getGPSLatLng` splits on a comma. It is skipped when
					// no location is known.
					LatLng latLng = RoadApplication.getInstance().mUser.getLocatedCityGPS();
					if (latLng != null) {
						detailEntity.setDis(GPSHelper.getDis(latLng, GPSHelper.getGPSLatLng(detailEntity.getGps(), ",")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				nearStationList.add(detailEntity);

			}

		}
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getStName() {
		return stName;
	}

	public void setStName(String stName) {
		this.stName = stName;
	}

	public String getRoadCode() {
		return roadCode;
	}

	public void setRoadCode(String roadCode) {
		this.roadCode = roadCode;
	}

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public String getStid() {
		return stid;
	}

	public void setStid(String stid) {
		this.stid = stid;
	}

	/**
	 * Splits at the first dot. For example, `292.506` becomes `K292+506`, `292` becomes
	 * `K292+000`, and `1.2.3` becomes `K1+2.3`. It throws `NullPointerException` if `pileNo` was
	 * never set.
	 */
	public String getPileNo() {
		String pileNoStr="";
		if (pileNo.contains(".")) {
			int dotIndex=pileNo.indexOf(".");
			 pileNoStr="K"+ pileNo.substring(0,dotIndex)+"+"+
					pileNo.substring(dotIndex+1);
		}else {
			pileNoStr=("K"+ pileNo+"+000");
		}
		return pileNoStr;
	}

	public void setPileNo(String pileNo) {
		this.pileNo = pileNo;
	}

	public String getTurl() {
		return turl;
	}

	public void setTurl(String turl) {
		this.turl = turl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Rounds through `NumberUtil` to two decimal places on each read; the stored `dis` keeps full
	 * precision.
	 */
	public float getDis() {

		return NumberUtil.getFloatFromFloatRoundHalfUp(dis,2);
	}

	public void setDis(float dis) {

		this.dis = dis;
	}

	public String getAdminType() {
		return adminType;
	}

	public void setAdminType(String adminType) {
		this.adminType = adminType;
	}

	/**
	 * Returns the live list itself, so changes by the caller alter this entity's list.
	 */
	public List<EventDetailEntity> getNearStationList() {
		return nearStationList;
	}

	public void setNearStationList(List<EventDetailEntity> nearStationList) {
		this.nearStationList = nearStationList;
	}
}
