/*
 * Fetches a list of camera streams for a user and position and hands it to the UI as EventBus
 * events. The constructor captures the request fields and the current application user.
 * getRequestBody sends userid and gps as JSON, and onReqSuccess reads the reply and passes it to
 * parseJson. parseJson turns each entry of the reply's list into a CityCamEntity with its list
 * position and its distance from the user's search position. It then posts event 1060 with the
 * list, or 1061 when the result code is non-zero or the JSON lacks required fields.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CityCamEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄像头
 */

public class StreamListNet extends BaseProtocol {

    public static final String TAG = StreamListNet.class.getSimpleName();

    private String uid;

    private String gps;


    /**
     * Read once from the application at construction. parseJson later uses this user's search GPS
     * as the origin for every distance, so the user present when the request was built is the one
     * measured from.
     */
    private User user;

    public StreamListNet(String uid, String gps) {
        this.uid = uid;
        this.gps = gps;
        user = RoadApplication.getInstance().mUser;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", uid);
            jsonObject.put("gps", gps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }


    @Override
    String getUrl() {
        return getHost() + "luba_gslk_stream_list";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure: " + e);
        BaseEvent event = new BaseEvent();
        event.setEventId(1061);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            // If the body cannot be read or is not a JSON object, the catch below only prints the
            // exception, and listeners get no event.
            String body = response.body().string();
            LogUtils.d(TAG, "body: " + body);
            JSONObject jsonObject = new JSONObject(body);
            parseJson(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseJson(JSONObject json) {
        LogUtils.d(TAG, "json=" + json);
        try {
            // getInt throws when result is missing or not numeric, which drops to the catch below
            // and posts 1061.
            int result = json.getInt("result");
            BaseEvent baseEvent = new BaseEvent();
            if (result == 0) {
                List<CityCamEntity> cameraEntityList = new ArrayList<>();
                // A missing list is not an error: the empty list is still posted with 1060.
                JSONArray items = json.optJSONArray("list");
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject object = items.optJSONObject(i);
                        // optString yields an empty string for absent keys, so an entry with
                        // missing fields still becomes an entity; v and show_home instead fall
                        // back to "0" and 0.
                        String c = object.optString("rc");
                        String g = object.optString("g");
                        String u = object.optString("url");
                        String id = object.optString("id");
                        String fg = object.optString("fg");
                        String tu = object.optString("tu");
                        String loc = object.optString("cn");
                        String mapurl = object.optString("mapurl");
                        String channelID = object.optString("channelID");
                        String v = object.optString("v","0");
                        int show_home = object.optInt("show_home",0);
                        CityCamEntity cityCamEntity = new CityCamEntity(c, g, u, id, fg, tu, loc,mapurl,2,v,channelID,show_home);
                        cityCamEntity.setDis(GPSHelper.getDis(GPSHelper.getGPSLatLng(GPSHelper.getGPSString(user.getSearchGps()), ","), GPSHelper.getGPSLatLng(g,",")));
                        cityCamEntity.setPos(i);
                        cameraEntityList.add(cityCamEntity);
                    }
                }
                baseEvent.setObject(cameraEntityList);
                baseEvent.setEventId(1060);
            } else {
                baseEvent.setEventId(1061);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(1061);
            EventBus.getDefault().post(baseEvent);
        }

    }

}
