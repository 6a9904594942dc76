/*
 * Background service that fetches traffic data again whenever the map center or radius changes and
 * passes the parsed results on. A FreshRadius event reaches receiveMsg on an EventBus background
 * thread, which limits the radius, can mark the area on the map, and starts a city traffic request
 * and a car request. Both replies come back as CityTrafficEvent to dataCallBack, which picks the
 * target list by API name and posts a DataChangeEvent marked SUCCESS, ERROR or WAITE. The service
 * registers on the bus in onCreate and unregisters in onDestroy, and it cannot be bound.
 */
package com.belroria.roadleader.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.CityTrafficEvent;
import com.belroria.roadleader.bean.DataChangeEvent;
import com.belroria.roadleader.bean.FreshRadius;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.entity.ItemSmallCM;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.CarTrafficNet;
import com.belroria.roadleader.net.CityTrafficNet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监听换地图中心点事件，
 * 根据地图中心点与半径请求网络数据，
 * 请求数据后通过EventBus发送获得的数据，
 * 放到子线程中处理
 */

public class ChangeDataService extends Service {

    private final static String TAG = ChangeDataService.class.getSimpleName();

    /**
     * Captured once in onCreate; each receiveMsg call reads the center, city code, radius limit
     * and uid from this object.
     */
    private User user;
    float r;// 半径
    AMap aMap;
    private LinkedList<ItemMovie> listSpd;
    private LatLng searchLatLng; // 请求网络服务时传入的LatLng。 arrCoord,所需字段
    /**
     * One list is reused for every car reply and the same instance is put into each
     * DataChangeEvent, so receivers see it cleared and refilled by the next reply.
     */
    ArrayList<ItemSmallCM> listCar = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        user = RoadApplication.getInstance().mUser;
    }

    /**
     * 监听中心点切换，变更半径，重新请求网络获取数据
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void receiveMsg(FreshRadius center) {
        r = center.getR();
        aMap = center.getaMap();
        // *** 如果默认地图半径超出范围，取定值 ***
        if (r > user.getSelectCityRadius() * 1000) {
            r = 8000;
        }
        //***** 选择返回的地图范围 ******
        if (aMap != null) {
            // Stroke and fill both have alpha 0 and the stroke width is 0, so the circle is
            // invisible and only records the requested area, which is stored on the user.
            Circle circle = aMap.addCircle(new CircleOptions()
                    .center(user.getCenterLatLng())
                    .radius(r)
                    .strokeColor(Color.argb(0, 1, 1, 1))
                    .fillColor(Color.argb(0, 1, 1, 1))
                    .strokeWidth(0));
            user.setCircle(circle);
        }
        searchLatLng = user.getCenterLatLng();
        // Both requests below get the same center string, radius and uid.
        String gps = GPSHelper.getGPSString(user.getCenterLatLng());
        new CityTrafficNet(user.getSelectedCityCode(), gps, r, user.getUid(), 0, 1).execute(
                true);
        new CarTrafficNet(user.getSelectedCityCode(), gps, r, user.getUid()).execute(true);
    }

    /**
     * Reused for city traffic replies in the same way as listCar, so the posted list is the live
     * one.
     */
    List<ItemMovie> listTraffic = new ArrayList<>();

    //获取路况信息
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void dataCallBack(CityTrafficEvent traffic) {
        if (traffic.getCode() == 0) {// json解析正常
            // Only the car API goes to the car list; every other API name, including the city
            // traffic one, is parsed as traffic items.
            if (traffic.getApi().equals(CarTrafficNet.api)) {
                String data = traffic.getData();
                try {
                    JSONObject object = new JSONObject(data);
                    JSONArray jsonArray = object.optJSONArray("list");
                    // When "list" is missing or not an array, the old contents are kept and are
                    // still posted as SUCCESS.
                    if (jsonArray != null) {
                        listCar.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The array index goes to each item as its position.
                            listCar.add(new ItemSmallCM(jsonArray.optJSONObject(i), i));
                        }
                    }
                    DataChangeEvent event = new DataChangeEvent(DataChangeEvent.SUCCESS,
                            traffic.getApi());
                    event.setCarList(listCar);
                    EventBus.getDefault().post(event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                String data = traffic.getData();
                try {
                    JSONObject object = new JSONObject(data);
                    JSONArray jsonArray = object.optJSONArray("list");
                    if (jsonArray != null) {
                        listTraffic.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            listTraffic.add(new ItemMovie(jsonArray.optJSONObject(i)));
                        }
                    }
                    DataChangeEvent event = new DataChangeEvent(DataChangeEvent.SUCCESS,
                            traffic.getApi());
                    event.setTrafficList(listTraffic);
                    EventBus.getDefault().post(event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (traffic.getCode() == -1) {
            EventBus.getDefault().post(
                    new DataChangeEvent(DataChangeEvent.ERROR, traffic.getApi()));
        } else {
            EventBus.getDefault().post(
                    new DataChangeEvent(DataChangeEvent.WAITE, traffic.getApi()));

        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops any more events from reaching a service that
        // is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
