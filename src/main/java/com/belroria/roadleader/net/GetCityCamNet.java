/*
 * Fetches the city camera list for a pwd value and turns each entry of the "list" and "hsList"
 * arrays into a CityCamEntity. It then stores the combined list on the application's current user
 * through initCityCameraData. Entries from "list" are built with 1 as the ninth constructor
 * argument and those from "hsList" with 2. Each entry gets a distance from the user's search
 * position to its "g" coordinate. Success posts event 1090, and every failure posts 1091 with no
 * payload, whether from transport, bad JSON or a non-zero result.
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

public class GetCityCamNet extends BaseProtocol {

    private static final String TAG = GetCityCamNet.class.getSimpleName();
    private String pwd;
    /**
     * Captured once at construction, so distances use this user's search position. The finished
     * list is stored on whichever mUser RoadApplication holds when parsing ends.
     */
    private User user;

    public GetCityCamNet(String pwd) {
        this.pwd = pwd;
        this.user = RoadApplication.getInstance().mUser;
    }

    @Override
    protected RequestBody getRequestBody() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pwd", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getRequestBody:" + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "luba_zjblk_getcitycam";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // Transport failures post 1091 with no message or payload.
        LogUtils.d(TAG, "onReqFailure: " + response);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(1091);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String rep = response.body().string();
            LogUtils.d(TAG, "--->" + rep);
            JSONObject json = new JSONObject(rep);
            // parseJson runs inside this try, so an exception while building entities, such as a
            // null user, is caught here and reported as 1091.
            parseJson(json);
        } catch (Exception e) {
            LogUtils.e(e.toString());
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(1091);
            EventBus.getDefault().post(baseEvent);
        }
    }

    private void parseJson(JSONObject json) {
        BaseEvent baseEvent = new BaseEvent();
        int result = json.optInt("result");
        // optInt yields 0 for a missing result, so a body without that field is handled as
        // success.
        if (result == 0) {
            List<CityCamEntity> cameraEntityList = new ArrayList<>();
            //普通摄像头信息
            JSONArray items = json.optJSONArray("list");
            // A missing or non-array "list" gives null and is skipped, which leaves only the
            // "hsList" entries.
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    // A non-object element gives null here. The next optString call then throws,
                    // and onReqSuccess reports 1091 for the whole response.
                    JSONObject object = items.optJSONObject(i);
                    String c = object.optString("c");
                    String g = object.optString("g");
                    String u = object.optString("u");
                    String id = object.optString("id");
                    String fg = object.optString("fg");
                    String tu = object.optString("tu");
                    String loc = object.optString("loc");
                    String mapurl = object.optString("mapurl");
                    // "v" defaults to "0" when absent. The other string fields default to an empty
                    // string.
                    String v = object.optString("v", "0");
                    String channelID = object.optString("channelID");
                    int show_home = object.optInt("show_home", 0);
                    CityCamEntity cityCamEntity = new CityCamEntity(c, g, u, id, fg, tu, loc, mapurl, 1, v, channelID, show_home);
                    // The distance uses the user's search GPS directly against the "g" string,
                    // which getGPSLatLng splits on a comma.
                    cityCamEntity.setDis(GPSHelper.getDis(user.getSearchGps(), GPSHelper.getGPSLatLng(g, ",")));
                    cameraEntityList.add(cityCamEntity);
                }
            }

            //高清摄像头信息
            JSONArray highVideo = json.optJSONArray("hsList");
            if (highVideo != null) {
                for (int i = 0; i < highVideo.length(); i++) {
                    JSONObject object = highVideo.optJSONObject(i);
                    String c = object.optString("c");
                    String g = object.optString("g");
                    String u = object.optString("u");
                    String id = object.optString("id");
                    String fg = object.optString("fg");
                    String tu = object.optString("tu");
                    String loc = object.optString("loc");
                    String mapurl = object.optString("mapurl");
                    String channelID = object.optString("channelID");
                    String v = object.optString("v", "0");
                    int show_home = object.optInt("show_home", 0);
                    CityCamEntity cityCamEntity = new CityCamEntity(c, g, u, id, fg, tu, loc, mapurl, 2, v, channelID, show_home);
                    // Here the user's position is first turned into a string by getGPSString and
                    // then parsed back with the same comma split before the distance is taken.
                    cityCamEntity.setDis(GPSHelper.getDis(GPSHelper.getGPSLatLng(GPSHelper.getGPSString(user.getSearchGps()), ","), GPSHelper.getGPSLatLng(g, ",")));
                    cameraEntityList.add(cityCamEntity);
                }
            }
            // The list is stored even when both arrays were absent, in which case it is empty.
            RoadApplication.getInstance().mUser.initCityCameraData(cameraEntityList);
            baseEvent.setEventId(1090);
        } else {
            baseEvent.setEventId(1091);
        }
        // One event is posted for either outcome. Only the id differs, and nothing else is
        // attached.
        EventBus.getDefault().post(baseEvent);
    }

}
