/*
 * Reports a status for one traffic item and publishes the server's answer over EventBus. The
 * constructor captures user, type, stat and item id, and getRequestBody writes them with a token
 * into JSON and logs it. getUrl targets lwfm06 under getHost(). Result 0 posts 10265 carrying the
 * submitted stat; any other outcome posts 10266 with a message.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficReportsErrorProtocol extends BaseProtocol {
    public static final String TAG = TrafficReportsErrorProtocol.class.getSimpleName();

    private String userid;

    private int type;
    private int stat;

    private String id;

    public TrafficReportsErrorProtocol(String userid, int type, int stat, String id) {
        this.userid = userid;
        this.type = type;
        this.stat = stat;
        this.id = id;
    }


    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("id", id);
            jsonObject.put("stat", stat);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwfm06";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG,"response: " + response + "e: " + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setMsg("上报数据失败");
        baseEvent.setEventId(10266);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String res = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + res );
            JSONObject resJson = new JSONObject(res);
            // A missing result reads as 0 through optInt and so also takes the success branch.
            if (resJson.optInt("result") == 0) {
                // The event carries back the stat that was sent, boxed as an Integer, so
                // subscribers can tell which status was accepted without holding the request
                // object.
                baseEvent.setObject(stat);
                baseEvent.setEventId(10265);
            } else {
                // The server's msg is passed on as is; optString makes it an empty string when
                // absent.
                baseEvent.setMsg(resJson.optString("msg"));
                baseEvent.setEventId(10266);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setMsg("上报数据失败");
            baseEvent.setEventId(10266);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
