/*
 * Reports the device's position and speed to a fixed geofence URL and posts the server's answer on
 * the default EventBus. The body combines the constructor's latitude, longitude and speed with a
 * session id and a c_s value read from J_Config when the body is built. The reply is mapped whole
 * onto HighSpeedGeoFenceEntity and posted as 7050. Transport failures, read errors and malformed
 * JSON post 7051.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sd.config.J_Config;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighSpeedGeoFenceEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地理围栏请求
 */
public class HighSpeedGeoFenceNet extends BaseProtocol {

    private double lat;
    private double lng;
    private float speed;

    @Override
    String getUrl() {
        return "http://backend.example/rooodad//yh_user_posup_1_0.do";
    }


    public HighSpeedGeoFenceNet(double lat, double lng, float speed) {
        this.lat = lat;
        this.lng = lng;
        this.speed = speed;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Session and c_s are read each time the body is built, so a session changed after
            // construction is still picked up.
            jsonObject.put("sid", J_Config.get().getSession());
            jsonObject.put("longitude", lng);
            jsonObject.put("latitude", lat);
            jsonObject.put("speed", speed);
            jsonObject.put("c_s", String.valueOf(J_Config.get().getCS()));
            // needIB goes as the string "1", not a number.
            jsonObject.put("needIB", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7051);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String result = response.body().string();
            BaseEvent baseEvent = new BaseEvent();
            // No result code is checked, so any well-formed JSON reply becomes a 7050 event, and
            // an empty body yields a null entity.
            HighSpeedGeoFenceEntity entity = new Gson().fromJson(result, HighSpeedGeoFenceEntity.class);
            baseEvent.setObject(entity);
            baseEvent.setEventId(7050);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7051);
            EventBus.getDefault().post(baseEvent);
        } catch (JsonSyntaxException e){
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7051);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
