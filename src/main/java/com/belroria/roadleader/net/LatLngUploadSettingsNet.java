/*
 * Requests the location-upload settings for one user id and hands them to subscribers through a
 * BaseEvent. getRequestBody sends the user id in a JSON body. The reply is mapped by Gson onto
 * LatLngUploadSettingsBean and posted as the object of event 8177. A failed request or a body that
 * cannot be read posts 8178 with no object.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.LatLngUploadSettingsBean;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LatLngUploadSettingsNet extends BaseProtocol {
    private String userid;

    @Override
    String getUrl() {
        return "http://api.roadapp.example:8080/lwtt04";
    }

    public LatLngUploadSettingsNet(String userid) {
        this.userid = userid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "YOUR_TOKEN");
            jsonObject.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8178);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String resultJson = response.body().string();
            Gson gson = new Gson();
            // Gson maps fields by name, so keys missing from the reply leave the bean's fields at
            // their defaults instead of failing; an empty body yields a null bean that is still
            // posted as 8177.
            LatLngUploadSettingsBean entity = gson.fromJson(resultJson, LatLngUploadSettingsBean.class);
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8177);
            baseEvent.setObject(entity);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8178);
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
