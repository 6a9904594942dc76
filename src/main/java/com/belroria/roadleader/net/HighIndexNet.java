/*
 * Posts the user id, a location string and a radius to the luba_gslk_index endpoint and publishes
 * the parsed list on the default EventBus. Creating an instance immediately posts an event with id
 * 1033, before any request is made. On success, each list entry with a non-empty g field becomes a
 * HighResEntity tagged with its index in the server array, and the list is posted under id 1030. A
 * request failure or any exception while reading or parsing posts id 1031 with no object.
 */
package com.belroria.roadleader.net;

import com.amap.api.maps.model.LatLng;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighResEntity;
import com.belroria.roadleader.map.GPSHelper;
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

public class HighIndexNet extends BaseProtocol {

    /**
     * Turned into a string by GPSHelper.getGPSString only when the request body is built.
     */
    private LatLng loc;
    private float radius;
    private String uid;
    private String TAG = HighIndexNet.class.getSimpleName();

    public HighIndexNet(LatLng loc, float radius, String uid) {
        this.loc = loc;
        this.radius = radius;
        this.uid = uid;
        this.radius = radius;
        BaseEvent msg = new BaseEvent();
        msg.setEventId(1033);
        EventBus.getDefault().post(msg);
    }

    @Override
    protected RequestBody getRequestBody() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", uid);
            // With loc null, org.json's put with a null value leaves the location key out of the
            // body entirely.
            jsonObject.put("location", loc == null ? null : GPSHelper.getGPSString(loc));
            jsonObject.put("radius", radius);
            LogUtils.d(TAG, "json=" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }


    @Override
    String getUrl() {
        return getHost() + "luba_gslk_index";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure =" + e);
        BaseEvent msg = new BaseEvent();
        msg.setEventId(1031);
        EventBus.getDefault().post(msg);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            // Reading or parsing errors here are caught below and reported as 1031, the same id as
            // a request failure.
            String json = response.body().string();
            LogUtils.d(TAG, "onReqSuccess =" + json);
            JSONObject jsonObject = new JSONObject(json);
            if (response != null) {
                List<HighResEntity> highResEntities = new ArrayList<HighResEntity>();
                // A missing or non-array list gives null here, so an empty list is still posted
                // under 1030.
                JSONArray array = jsonObject.optJSONArray("list");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // optString returns an empty string for a missing g, so entries without
                        // coordinates are skipped.
                        if (!StringUtils.isEmpty(object.optString("g"))) {
                            HighResEntity entity = new HighResEntity(object);
                            // Location is filled from cn, the same value that is also stored
                            // through setCn.
                            entity.setLocation(object.optString("cn"));
                            entity.setRn(object.optString("rn"));
                            entity.setCn(object.optString("cn"));
                            entity.setRc(object.optString("rc"));
                            entity.setTu(object.optString("tu"));
                            // Po is the index in the server array, not in the filtered list: if
                            // entry 0 has no g, the first kept entity gets po 1.
                            entity.setPo(i);
                            highResEntities.add(entity);
                        }
                    }
                }

                BaseEvent msg = new BaseEvent();
                msg.setObject(highResEntities);
                msg.setEventId(1030);
                EventBus.getDefault().post(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "Exception =" + e);
            BaseEvent msg = new BaseEvent();
            msg.setEventId(1031);
            EventBus.getDefault().post(msg);
        }
    }
}
