/*
 * Requests the photo list around a GPS point for one user and reports the outcome on the default
 * EventBus instead of returning it. The constructor fixes location, radius and user id,
 * getRequestBody serializes them as JSON for the URL from getUrl, and the two callbacks turn the
 * reply into a BaseEvent. A parsed reply posts id 2000 carrying a List of ItemMovie, while a
 * transport failure or any read or parse error posts 20001.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPicListNet extends BaseProtocol {
    private String TAG = GetPicListNet.class.getSimpleName();
    private String loc;//gps格式，示例：“114.135325,30.512987”
    private float radius;//查询半径
    private String uid;//用户id

    public GetPicListNet(String loc, float radius, String uid) {
        this.loc = loc;
        this.radius = radius;
        this.uid = uid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Location goes out as the unparsed comma-separated string held in loc.
            jsonObject.put("location", loc);
            jsonObject.put("radius", radius);
            jsonObject.put("token", "");
            jsonObject.put("userid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getRequestBody:" + jsonObject.toString());
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
        return requestBody;
    }

    @Override
    String getUrl() {
        return getHost() + "luba_zjblk_getuserphoto";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure response=" + response + ";e=" + e);
        BaseEvent event = new BaseEvent();
        event.setEventId(20001);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String str = response.body().string();
            LogUtils.d(TAG, response != null ? "Code:" + response.code() + ",Message:" + response.message() + ",Response body:" + str : "Request Error!");
            JSONObject json = new JSONObject(str);
            if (response != null) {
                List<ItemMovie> list = new ArrayList<ItemMovie>();
                // optJSONArray gives null when "list" is missing or not an array, so such a reply
                // still posts 2000 with an empty list.
                JSONArray array = json.optJSONArray("list");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String gps = item.optString("gps");
                        // Items whose gps string is absent or empty are dropped; for example three
                        // items with one empty gps yield a two-element list.
                        if(!StringUtils.isEmpty(gps)){
                            ItemMovie entity = new ItemMovie(item);
                            list.add(entity);
                        }
                    }
                }
                BaseEvent event = new BaseEvent();
                event.setObject(list);
                event.setEventId(2000);
                EventBus.getDefault().post(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseEvent event = new BaseEvent();
            event.setEventId(20001);
            EventBus.getDefault().post(event);
        }
    }
}
