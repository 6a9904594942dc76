/*
 * Parses one recorded trip from JSON on top of ItemMovie's fields: start and end times, duration,
 * average speed, distance, the track points in "pg", the pictures in "res", and per-colour time
 * and distance totals in "linfo". The marker position and bearing come from the last two track
 * points.
 */
package com.belroria.roadleader.entity;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.NumberUtil;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemSmallCM extends ItemMovie {
	/**
	 * super(json) has already filled ItemMovie's oid from the same "oid" key, so both copies hold
	 * the same string. ItemMovie's compareTo and equals read the parent's copy.
	 */
	public String oid;
	public long stime; // 开始时间时戳(ms)
	public long etime; // 结束时间时戳(ms)
	public int jt; //旅行时间 分钟
	public int avs; //平均速度
	public double tl; //里程 km
	public boolean isFilter = false;
	public boolean isSelect = false;

	public LinkedList<ItemDetailPic> itemDetailPics;

	public String startAddress = null;
	public String endAddress = null;
	public LinkedList<GPSSpeed> lstGPS;
	private String TAG = ItemSmallCM.class.getSimpleName();
	public double redTime;
	public double blueTime;
	public double greenTime;
	public double redDis;
	public double blueDis;
	public double greenDis;

	public ItemSmallCM(JSONObject json,int nPos) {
		super(json);
		this.nPos = nPos;
		itemDetailPics = new LinkedList<ItemDetailPic>();

		oid = json.optString("oid");
		stime = json.optLong("stime");
		etime = json.optLong("etime");
		// Integer division by 60, so 125 becomes 2.
		jt = json.optInt("jt")/60;
		avs = json.optInt("avs");
		// Divides by 1000 in floating point, so 12345 becomes 12.345 before
		// NumberUtil.DoubleFormat.
		tl = NumberUtil.DoubleFormat(json.optInt("tl")/1000.00);
		JSONArray js_gps = json.optJSONArray("pg");
		// "pg" must be present. gps is its last entry and gps2 the one before, both split on "_".
		// fBearing therefore points from the second-to-last point to the last.
		int len = js_gps.length();
		gps = GPSHelper.getGPSLatLng((String) js_gps.opt(len - 1),"_");
		LatLng gps2 = GPSHelper.getGPSLatLng((String) js_gps.opt(len - 2), "_");

		if(gps2 != null && gps != null){
			fBearing = GPSHelper.getRag(gps2, gps);
		}

		lstGPS = GPSHelper.getLineList(js_gps);

		JSONArray res = json.optJSONArray("res");
		if(res!=null){
			for (int i = 0; i < res.length(); i++) {
				JSONObject jsonObject = res.optJSONObject(i);
				// Each picture is numbered by its index in "res" and reads its own keys through
				// setJson.
				ItemDetailPic itemDetailPic = new ItemDetailPic(i, jsonObject.optString("tu"));
				itemDetailPic.setJson(jsonObject);
				itemDetailPics.add(itemDetailPic);
			}
		}

		// "linfo" must contain "red", "blue" and "green" objects. Each time is divided by 60 and
		// each dis by 1000, so time 150 gives 2.5 and dis 2500 gives 2.5.
		JSONObject infoJson = json.optJSONObject("linfo");
		this.redTime = infoJson.optJSONObject("red").optDouble("time") / 60;
		this.blueTime = infoJson.optJSONObject("blue").optDouble("time") / 60;
		this.greenTime = infoJson.optJSONObject("green").optDouble("time")/60;

		this.redDis = NumberUtil.DoubleFormat(infoJson.optJSONObject("red").optDouble("dis")/1000);

		this.blueDis = NumberUtil.DoubleFormat(infoJson.optJSONObject("blue").optDouble("dis")/1000);
		this.greenDis = NumberUtil.DoubleFormat(infoJson.optJSONObject("green").optDouble("dis")/1000);
	}

	/**
	 * Formats the position as "latitude,longitude"; gps must not be null.
	 */
	public String getGPSString(){
		return  gps.latitude +","+ gps.longitude;
	}

}
