/*
 * Submits a game result for a user and reports the server's reply on the default EventBus. The
 * body carries userid, gid, ts2 and key as given. When the reply's "result" is 0, Gson maps the
 * whole reply object onto SportRedPacketEntity, which is posted under 10245. Non-zero results,
 * transport failures and parse or mapping exceptions post 10246 without an object.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.SportRedPacketEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SendGameScoreNet extends BaseProtocol {
    private String userid;
    private int gid;
    private int ts2;
    private String key;
    private String TAG = SendGameScoreNet.class.getSimpleName();

    public SendGameScoreNet(String userid, int gid, int ts2, String key) {
        this.userid = userid;
        this.gid = gid;
        this.ts2 = ts2;
        this.key = key;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "token");
            jsonObject.put("userid", userid);
            jsonObject.put("gid", gid);
            jsonObject.put("ts2", ts2);
            jsonObject.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwhb12";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "response: " + response + "e: " + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10246);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            int result = resJson.optInt("result");
            if (result == 0) { //成功
                Gson gson = new Gson();
                // Gson reads the re-serialized JSONObject, so the text has already been parsed
                // once. Reply keys with no matching field are ignored, and fields absent from the
                // reply keep their defaults.
                SportRedPacketEntity sportRedPacketEntity = gson.fromJson(resJson.toString(), SportRedPacketEntity.class);
                baseEvent.setObject(sportRedPacketEntity);
                baseEvent.setEventId(10245);
            } else {
                baseEvent.setEventId(10246);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // A Gson type mismatch also lands here, so a reply of unexpected shape is posted as
            // failure.
            e.printStackTrace();
            baseEvent.setEventId(10246);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
