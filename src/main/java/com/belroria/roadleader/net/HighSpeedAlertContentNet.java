/*
 * Fetches highway alert content for a user from a fixed absolute URL rather than getHost, and
 * posts it on the default EventBus. A reply whose "rc" is the string "0" is mapped whole onto
 * HighSpeedAlertContentEntity and posted as event 7062. Any other rc posts 7063 with the server's
 * "des" text. Read and JSON errors reuse onReqFailure, so every failure reaches subscribers as
 * 7063.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighSpeedAlertContentEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HighSpeedAlertContentNet extends BaseProtocol {
    private String userId;

    public HighSpeedAlertContentNet(String userId) {
        this.userId = userId;
    }

    @Override
    String getUrl() {
        return "http://backend.example/rooodad/hsnotice";
    }


    @Override
    protected RequestBody getRequestBody() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7063);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String json = response.body().string();
            JSONObject jsonObject = new JSONObject(json);
            // optString gives an empty string when "rc" is absent, so such replies take the error
            // branch.
            String returnCode = jsonObject.optString("rc");
            BaseEvent baseEvent = new BaseEvent();
            if (returnCode.equals("0")) {
                // Gson parses the raw text again, so the entity sees the full reply, not just the
                // fields read above.
                HighSpeedAlertContentEntity entity = new Gson().fromJson(json, HighSpeedAlertContentEntity.class);
                baseEvent.setObject(entity);
                baseEvent.setEventId(7062);
            } else {
                // getString throws when "des" is missing, which routes to onReqFailure and posts
                // 7063 without a message.
                String msg = jsonObject.getString("des");
                baseEvent.setMsg(msg);
                baseEvent.setEventId(7063);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            e.printStackTrace();
            onReqFailure(response, e);
        } catch (IOException e) {
            e.printStackTrace();
            onReqFailure(response, e);
        }
    }
}
