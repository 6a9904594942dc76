/*
 * Sends a fixed token, userid and mid to the lwhb11 path under getHost(). A reply with result 0 is
 * parsed by Gson into a SportRedPacketEntity and posted on the default EventBus as event 10237. A
 * failed request, a nonzero result or any exception in onReqSuccess posts 10238 with no object.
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

public class GetSportGameNet extends BaseProtocol {
    private String TAG = GetSportGameNet.class.getSimpleName();
    private String userid;
    /**
     * mid is a String here, so it is sent as a JSON string rather than a number.
     */
    private String mid;

    public GetSportGameNet(String userid, String mid) {
        this.userid = userid;
        this.mid = mid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The token value is a constant and does not depend on the user.
            jsonObject.put("token", "token");
            jsonObject.put("userid", userid);
            jsonObject.put("mid", mid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwhb11";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "response: " + response + "e: " + e);
        BaseEvent baseEvent = new BaseEvent();
        // The object stays null, so subscribers can tell failure only by the id 10238.
        baseEvent.setEventId(10238);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            // optInt returns 0 for a missing "result", so a reply without it still parses as a
            // packet.
            int result = resJson.optInt("result");
            if (result == 0) {
                Gson gson = new Gson();
                // The entity is filled straight from the top-level reply keys; no request field is
                // copied onto it afterwards.
                SportRedPacketEntity sportRedPacketEntity = gson.fromJson(resJson.toString(), SportRedPacketEntity.class);
                baseEvent.setObject(sportRedPacketEntity);
                baseEvent.setEventId(10237);
            } else {
                baseEvent.setEventId(10238);
            }
            // Only this post is reached on normal paths, so each reply yields exactly one event.
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10238);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
