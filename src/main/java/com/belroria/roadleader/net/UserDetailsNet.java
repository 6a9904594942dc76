/*
 * Looks up a user's details, by phone number when one is given or else by user id, and reports the
 * result through EventBus. The success hook checks msg for "ok", then parses the whole reply with
 * Gson into UserDetailsEntity for event 8111. Other replies post 8112 with the server's des text.
 * JSON and I/O errors are routed into onReqFailure, so they produce the same message-less 8112
 * event as a transport failure.
 */
package com.belroria.roadleader.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.UserDetailsEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsNet extends BaseProtocol {

    private String userId;
    private String phoneNumber;

    public UserDetailsNet(String userId, String phoneNumber) {
        this.userId = userId;
        this.phoneNumber = phoneNumber;
    }

    @Override
    String getUrl() {
        return "http://api.roadapp.example:8080//luba_get_user_details";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only one lookup key is sent: a non-empty phone number wins, and userid is used when
            // the number is null or empty.
            if (!TextUtils.isEmpty(phoneNumber)) {
                jsonObject.put("mobile", phoneNumber);
            } else {
                jsonObject.put("userid", userId);
            }
            jsonObject.put("token", "YOUR_USER_DETAILS_TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8112);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String res = response.body().string();
            JSONObject resJson = new JSONObject(res);
            String rc = resJson.optString("msg");
            BaseEvent baseEvent = new BaseEvent();
            // optString gives "" when msg is absent, so such replies go to the failure branch; the
            // comparison is case-sensitive.
            if (rc.equals("ok")) { //ok为成功
                UserDetailsEntity userDetailsEntity = new Gson().fromJson(res, UserDetailsEntity.class);
                baseEvent.setObject(userDetailsEntity);
                baseEvent.setEventId(8111);
            } else {
                // getString throws if des is missing; the catch below then reports a failure.
                baseEvent.setMsg(resJson.getString("des"));
                baseEvent.setEventId(8112);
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
