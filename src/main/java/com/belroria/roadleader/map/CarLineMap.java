/*
 * Draws one recorded trip on an AMap. DrawLineUtils filters the GPS list of an ItemSmallCM once,
 * then draws it as speed-coloured lines with direction arrows. Picture and video markers go on
 * top, and the camera moves to fit the trip. Every overlay is kept in one of three lists so
 * clearLineData can remove it before the next draw, and items that are not ItemSmallCM leave the
 * map unchanged.
 */
package com.belroria.roadleader.map;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.belroria.roadleader.R;
import com.belroria.roadleader.entity.GPSSpeed;
import com.belroria.roadleader.entity.ItemDetailPic;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.entity.ItemSmallCM;
import com.belroria.roadleader.utils.DensityUtil;
import com.belroria.roadleader.utils.Local;

import java.util.LinkedList;

/**
 * 在地图上画车辆轨迹
 */
public class CarLineMap {
	private String TAG = CarLineMap.class.getSimpleName();
	private AMap aMap;
	private Context context;
	private DrawLineUtils mapUtils;
	// 车辆轨迹
	private LinkedList<Polyline> lstPolyline;
	private LinkedList<Marker> polyMarker;
	// 图片和视频标记
	private LinkedList<Marker> picMarker;

	LinkedList<GPSSpeed> gpsSpeeds;

	private ItemSmallCM itemSmallCM;

	public CarLineMap(AMap aMap, Context context, ItemMovie item) {
		this.aMap = aMap;
		this.context = context;
		mapUtils = new DrawLineUtils(context);
		drawCarPath(item);
	}

	public void drawCarPath(ItemMovie item) {
		if (item instanceof ItemSmallCM) {
			itemSmallCM = (ItemSmallCM) item;
			doPolylineSection(itemSmallCM);
		}
	}

	private void doPolylineSection(ItemSmallCM item) {
		if (lstPolyline == null)
			lstPolyline = new LinkedList<>();
		if (polyMarker == null)
			polyMarker = new LinkedList<>();
		if (picMarker == null)
			picMarker = new LinkedList<>();
		clearLineData();

		// Filtering replaces item.lstGPS and sets isFilter, so redrawing the same item reuses the
		// filtered list instead of splitting it again.
		if (!item.isFilter) {
			gpsSpeeds = mapUtils.jumpLstGPS(item.lstGPS);
			item.lstGPS = gpsSpeeds;
			item.isFilter = true;
		} else
			gpsSpeeds = item.lstGPS;
		if (gpsSpeeds != null) {
			drawLine(gpsSpeeds);
		}

		// 车辆轨迹上图片和视频标记
		LinkedList<ItemDetailPic> itemDetailPics = item.itemDetailPics;
		// itemDetailPics is read without a null check. An rt of 1 selects the picture icon and any
		// other value selects the video icon. The "flag" object sets these markers apart from the
		// arrow markers, which get no object because this class never calls
		// DrawLineUtils.setObject.
		for (int i = 0; i < itemDetailPics.size(); i++) {
			int drawable;
			if (itemDetailPics.get(i).rt == 1) {
				drawable = R.drawable.map_pic_anno;
			} else {
				drawable = R.drawable.map_video_anno;
			}
			Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(itemDetailPics.get(i).gps).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), drawable))).draggable(true));
			marker.setObject("flag");
			picMarker.add(marker);
		}
	}

	// 清除线路数据
	public void clearLineData() {
		if (lstPolyline != null && lstPolyline.size() > 0) {
			for (Polyline p : lstPolyline) {
				p.remove();
			}
			lstPolyline.clear();
		}
		if (polyMarker != null && polyMarker.size() > 0) {
			for (Marker m : polyMarker) {
				m.remove();
			}
			polyMarker.clear();
		}
		if (picMarker != null && picMarker.size() > 0) {
			for (Marker m : picMarker) {
				m.remove();
			}
			picMarker.clear();
		}
	}

	void drawLine(LinkedList<GPSSpeed> lstGPS) {
		Local.showTrafficDetail = true;
		mapUtils.drawLine(lstGPS, aMap);
		// Both lists are taken from DrawLineUtils after drawing, so clearLineData removes exactly
		// the lines and arrows this draw created. The next drawLine call there builds fresh lists.
		lstPolyline = mapUtils.getPolylines();
		polyMarker = mapUtils.getMarkers();
		// With fewer than four points, including an empty filtered list, the camera only
		// re-centres on the item's own position and keeps its zoom. Otherwise the view is fitted
		// to the bounds gathered while drawing, with paddings of 20, 20, 120 and 200 dp converted
		// to pixels.
		if (lstGPS.size() < 4) {
			if (itemSmallCM.gps != null)
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(itemSmallCM.gps));
		} else {
			LatLngBounds.Builder builder = mapUtils.getBuilder();
			// 计算地址边界点的中间点
			DensityUtil.getAreaCenter(builder.build().northeast, builder.build().southwest);
			double maxLng = builder.build().northeast.longitude, minLng = builder.build().southwest.longitude;
			double maxLat = builder.build().northeast.latitude, minLat = builder.build().southwest.latitude;
			aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 20), DensityUtil.dip2px(context, 120), DensityUtil.dip2px(context, 200)));
		}
	}
}
