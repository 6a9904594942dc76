/*
 * Asks the server to create a live room and return its pd_id, given a room name. The session and
 * c_s values are read from J_Config at the moment the body is built. The endpoint is the J_Config
 * server base with a fixed path appended. A reply with "rc" 0 posts event 20002 with the returned
 * "pd_id" string as the event object. Every other outcome posts 20003, carrying the server's "des"
 * only when a reply was parsed.
 */
package com.belroria.roadleader.net;

import com.sd.config.J_Config;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求创建直播间ID结果
 */
public class CreateLiveRoomNet extends BaseProtocol {

    private String TAG = CreateLiveRoomNet.class.getSimpleName();
    private String pd_name;
    public CreateLiveRoomNet(String pd_name){
        this.pd_name = pd_name;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid", J_Config.get().getSession());
            // c_s is sent as the string form of whatever getCS returns, not as a JSON number.
            jsonObject.put("c_s", String.valueOf(J_Config.get().getCS()));
            jsonObject.put("pd_name",pd_name);
            // 日志中不输出会话id
            JSONObject logJson = new JSONObject(jsonObject.toString());
            logJson.remove("sid");
            LogUtils.d(TAG, "jsonObject.toString()=" + logJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return J_Config.get().getServer()+"hd_cspd_creatpd_1_0.do";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG,"onReqFailure response="+response+";e="+e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(20003);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG,"onReqSuccess body="+body);
            JSONObject jsonObject = new JSONObject(body);
            // Unlike the requests that compare "rc" as a string, this uses optInt, so a missing or
            // non-numeric "rc" reads as 0. Such a reply counts as success with an empty pd_id.
            if (jsonObject.optInt("rc") == 0) {//请求成功
                baseEvent.setObject(jsonObject.optString("pd_id"));
                baseEvent.setEventId(20002);
                EventBus.getDefault().post(baseEvent);
            } else {
                baseEvent.setEventId(20003);
                baseEvent.setMsg(jsonObject.optString("des"));
                EventBus.getDefault().post(baseEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(20003);
            EventBus.getDefault().post(baseEvent);
        }

    }
}
