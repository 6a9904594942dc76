/*
 * Asks the server for a user's silence state and posts the answer over the default EventBus. Only
 * userid and a fixed token are sent. action and msg never leave the device; they exist only to be
 * copied onto the tag and msg of the resulting event. Success is judged by the reply's "msg" field
 * being "ok", which produces 8115 with a parsed CheckUserShutupStateEntity; every other outcome
 * produces 8116.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CheckUserShutupStateEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查用户禁言状态
 */
public class CheckUserShutupStateNet extends BaseProtocol {

    /**
     * Echoed as the event tag in decimal text, e.g. action 3 becomes tag "3"; it is not part of
     * the request.
     */
    private int action;
    private String userId;
    private String msg;

    @Override
    String getUrl() {
        return "http://if.app.fmhost.example:8080//fm_silence_state";
    }

    /**
     * This form leaves msg null, so every event posted for such a request carries a null msg.
     */
    public CheckUserShutupStateNet(String userId, int action) {
        this.action = action;
        this.userId = userId;
    }

    public CheckUserShutupStateNet(String userId, int action, String msg) {
        this.userId = userId;
        this.action = action;
        this.msg = msg;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("token", "YOUR_SILENCE_API_TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // Unlike the other failure paths, this event carries neither the action tag nor msg.
        BaseEvent event = new BaseEvent();
        event.setEventId(8116);

        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String result = response.body().string();
            JSONObject jsonObject = new JSONObject(result);
            // The success flag here is the reply's "msg" field, not an rc code; when that field is
            // absent, optString yields an empty string and the 8116 branch runs.
            String rc = jsonObject.optString("msg");
            BaseEvent event = new BaseEvent();
            if (rc.equals("ok")) {
                CheckUserShutupStateEntity state = new Gson().fromJson(result, CheckUserShutupStateEntity.class);
                event.setObject(state);
                event.setTag(String.valueOf(action));
                event.setMsg(msg);
                event.setEventId(8115);
            } else {
                // A rejected reply still echoes action and msg, so the subscriber can match the
                // failure to the request that caused it.
                event.setEventId(8116);
                event.setTag(String.valueOf(action));
                event.setMsg(msg);
            }

            EventBus.getDefault().post(event);

        } catch (JSONException e) {
            e.printStackTrace();

            BaseEvent event = new BaseEvent();
            event.setEventId(8116);
            event.setTag(String.valueOf(action));
            event.setMsg(msg);

            EventBus.getDefault().post(event);

        } catch (IOException e) {
            e.printStackTrace();

            BaseEvent event = new BaseEvent();
            event.setEventId(8116);
            event.setTag(String.valueOf(action));
            event.setMsg(msg);

            EventBus.getDefault().post(event);
        }
    }
}
