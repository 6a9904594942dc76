/*
 * Fetches a contact list for userid, filtered by the caller's tag, which is sent as the type
 * field, and publishes it over EventBus. A readable reply is mapped to ContactEntity and posted as
 * event 8167 with the tag echoed back. Transport and read failures post 8168 with no payload.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.ContactEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListNet extends BaseProtocol {
    private String tag;
    private String userid;
    private String token;

    @Override
    String getUrl() {
        return "http://api.server.example:8080/lw4203";
    }

    public FriendListNet(String userid, String tag) {
        this.userid = userid;
        this.tag = tag;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "list");
            jsonObject.put("userid", userid);
            jsonObject.put("type", tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8168);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String resultJson = response.body().string();
            ContactEntity entity = new Gson().fromJson(resultJson, ContactEntity.class);
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8167);
            baseEvent.setObject(entity);
            // Echoing tag lets a subscriber that asked for several lists match each reply to the
            // request that produced it.
            baseEvent.setTag(tag);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8168);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
