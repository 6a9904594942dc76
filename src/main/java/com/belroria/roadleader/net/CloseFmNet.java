/*
 * Ends an FM live session by sending the current J_Config session id to a fixed endpoint, then
 * reports the result over the default EventBus with a user-facing message. onReqSuccess posts 7081
 * when the reply's rc is "0". A different rc posts 7082 with the server's des text. Read or parse
 * errors are routed through onReqFailure, so they share its 7082 event and generic message.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sd.config.J_Config;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CloseFmNet extends BaseProtocol {

    public static final String TAG = CloseFmNet.class
            .getSimpleName();
    private String sid;

    public CloseFmNet(String sid) {
        this.sid = sid;
    }

    @Override
    String getUrl() {
        return "http://sdsw.fmhost.example/rooodad/yh_cy_fmlts_close_1_0.do";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent event = new BaseEvent();
        event.setEventId(7082);
        event.setMsg("关闭FM直播失败");
        EventBus.getDefault().post(event);
    }

    @Override
    protected RequestBody getRequestBody() {
        JsonObject reqParams = new JsonObject();
        // The session is read from J_Config at the moment the body is built.
        reqParams.addProperty("sid", J_Config.get().getSession());
        LogUtils.d(TAG, "getRequestBody:" + reqParams.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, reqParams.toString());
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String res = response.body().string();
            Log.d(TAG, "onReqSuccess: " + res);
            JSONObject resJson = new JSONObject(res);
            Gson gson = new Gson();
            BaseEvent event = new BaseEvent();
            // A missing rc defaults to "500", which fails the comparison, so only an explicit "0"
            // counts as closed.
            if ("0".equals(resJson.optString("rc", "500"))) {
                event.setEventId(7081);
                event.setMsg("FM直播已结束");
            } else {
                event.setEventId(7082);
                // The server's des text becomes the message when present; otherwise the generic
                // failure text is used.
                event.setMsg(resJson.optString("des", "关闭FM直播失败!"));
            }
            EventBus.getDefault().post(event);
        } catch (IOException e) {
            e.printStackTrace();
            // Delegating here keeps the event and message identical to those of a transport
            // failure.
            onReqFailure(response, e);
        } catch (JSONException e) {
            e.printStackTrace();
            onReqFailure(response, e);
        }
    }


}
