/*
 * Fetches the road list for one user ID and reports the outcome on the default EventBus as a
 * BaseEvent. The request body is a JSON object holding only "userid". A readable reply whose
 * "result" is 0 replaces the stored roads with the ones in "list" and posts event id 7078 carrying
 * them. Any other result, an exception while reading or parsing, or a request failure posts id
 * 7079 with no payload.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.RoadListDao;
import com.belroria.roadleader.entity.RoadEntity;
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
 道路列表
 */
public class RoadListNet extends BaseProtocol {
    private String uid;
    private String TAG = RoadListNet.class.getSimpleName();

    public RoadListNet(String uid) {
        this.uid = uid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If put throws, the body still goes out, as an empty JSON object.
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "luba_gslk_roadlist";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "response: " + response + "e: " + e);
        BaseEvent baseEvent = new BaseEvent();
        // Same id the success path uses for a non-zero result, so subscribers can't tell a network
        // failure from a server-side refusal.
        baseEvent.setEventId(7079);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            // The body is read once into a string, because an OkHttp body can only be consumed
            // once.
            String body = response.body().string();
            LogUtils.d(TAG, response != null ? "Code:" + response.code() + ",Message:" + response.message() + ",Response body:" + body : "Request Error!");
            JSONObject json = new JSONObject(body);
            parseJson(json);
        } catch (Exception e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7079);
            EventBus.getDefault().post(baseEvent);
        }
    }

    private void parseJson(JSONObject json) {
        BaseEvent baseEvent = new BaseEvent();
        // optInt returns 0 when "result" is missing or not numeric, so such a reply is treated as
        // success.
        int result = json.optInt("result");
        if (result == 0) {
            List<RoadEntity> tagEntityList = new ArrayList<>();
            // The list is attached before it is filled; subscribers see every road added below
            // because the event holds this same list object.
            baseEvent.setObject(tagEntityList);
            baseEvent.setEventId(7078);
            JSONArray array = json.optJSONArray("list");
            // With result 0 but no "list" array, stored roads are kept and the event carries an
            // empty list.
            if (array != null) {
                // Clearing first makes the stored set mirror this reply rather than accumulate
                // across calls.
                RoadListDao.deleteAll();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    RoadEntity roadEntity = new RoadEntity();
                    roadEntity.orderId = obj.optInt("order");
                    roadEntity.midGps = obj.optString("midGps");
                    roadEntity.id = obj.optInt("id");
                    roadEntity.code = obj.optString("code");
                    roadEntity.name = obj.optString("name");
                    roadEntity.endGps = obj.optString("endGps");
                    roadEntity.startGps = obj.optString("startGps");
                    roadEntity.setCamNum(obj.optInt("camNum"));
                    RoadListDao.addRoad(roadEntity);
                    tagEntityList.add(roadEntity);
                }
            }
        } else {
            baseEvent.setEventId(7079);
        }
        EventBus.getDefault().post(baseEvent);
    }
}
