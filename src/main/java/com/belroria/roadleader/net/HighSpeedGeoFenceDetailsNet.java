/*
 * Fetches details of one geofence, identified by the id given to the constructor, from a fixed
 * absolute URL and posts them on the default EventBus. Gson maps the whole reply onto
 * HighSpeedGeoFenceDetailsEntity with no result-code check, and the result is posted as event
 * 7054. A transport failure, a read error or malformed JSON posts 7055 instead.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighSpeedGeoFenceDetailsEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HighSpeedGeoFenceDetailsNet extends BaseProtocol {
    private String geoFenceId;

    @Override
    String getUrl() {
        return "http://backend.example/rooodad//ib_info_content_request_1_0.do";
    }

    public HighSpeedGeoFenceDetailsNet(String geoFenceId) {
        this.geoFenceId = geoFenceId;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The id is sent under the key "code".
            jsonObject.put("code", geoFenceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7055);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String result = response.body().string();
            BaseEvent baseEvent = new BaseEvent();
            // Gson returns null for an empty body, so 7054 can arrive with a null object, and
            // subscribers must check for it.
            HighSpeedGeoFenceDetailsEntity entity = new Gson().fromJson(result, HighSpeedGeoFenceDetailsEntity.class);
            baseEvent.setObject(entity);
            baseEvent.setEventId(7054);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7055);
            EventBus.getDefault().post(baseEvent);
        } catch (JsonSyntaxException e){
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7055);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
