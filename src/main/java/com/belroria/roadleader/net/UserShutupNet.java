/*
 * Sends a silence or report action about one user toward another account and publishes the outcome
 * on EventBus. The full constructor sets startTime and length; the short one leaves both at 0.
 * getRequestBody always writes all six fields, so the short form sends zeros. In onReqSuccess,
 * startTime decides the message: 0 selects the report texts and any other value the silence texts,
 * with 8113 for an ok reply and 8114 otherwise.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserShutupNet extends BaseProtocol {

    private String userid;
    private long startTime;
    private long length;
    private String token="YOUR_SILENCE_TOKEN";

    private String userid_zb;
    private int type;


    @Override
    String getUrl() {
        return "http://api.roadapp.example:8080//fm_silence_to";
    }

    public UserShutupNet(String userid, long startTime, long length, String userid_zb, int type) {
        this.userid = userid;
        this.startTime = startTime;
        this.length = length;
        this.userid_zb = userid_zb;
        this.type = type;
    }

    /**
     * Leaves startTime and length at their default 0, which makes onReqSuccess use the report
     * messages.
     */
    public UserShutupNet(String userid, String userid_zb, int type) {
        this.userid = userid;
        this.userid_zb = userid_zb;
        this.type = type;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("startTime", startTime);
            jsonObject.put("length", length);
            jsonObject.put("token", token);
            jsonObject.put("userid_zb", userid_zb);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // Unlike the failure paths in onReqSuccess, this posts 8114 with no message, whatever
        // startTime holds.
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8114);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String res = response.body().string();
            JSONObject resJson = new JSONObject(res);
            // optString yields "" for a missing msg, so only a literal "ok" counts as success.
            String rc = resJson.optString("msg");
            BaseEvent baseEvent = new BaseEvent();
            if (rc.equals("ok")) {
                if (startTime == 0) {
                    baseEvent.setMsg("举报成功");
                } else {
                    baseEvent.setMsg("禁言成功");
                }
                baseEvent.setEventId(8113);
            } else {
                if (startTime == 0) {
                    baseEvent.setMsg("举报失败");
                } else {
                    baseEvent.setMsg("禁言失败");
                }
                baseEvent.setEventId(8114);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            if (startTime == 0) {
                baseEvent.setMsg("举报失败");
            } else {
                baseEvent.setMsg("禁言失败");
            }
            baseEvent.setEventId(8114);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            if (startTime == 0) {
                baseEvent.setMsg("举报失败");
            } else {
                baseEvent.setMsg("禁言失败");
            }
            baseEvent.setEventId(8114);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
