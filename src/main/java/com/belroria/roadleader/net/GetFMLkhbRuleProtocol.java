/*
 * Fetches rule data for one fmID from "fm_get_lkhb_rule" and reports it through the default
 * EventBus. The request carries a fixed token and the id. On a zero "result" Gson maps the raw
 * body string to RedPacketRule and posts it as event 9001. Every other outcome, including a
 * transport failure or a parse exception, posts a bare event 9002.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.RedPacketRule;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFMLkhbRuleProtocol extends BaseProtocol {

    public static final String TAG = GetFMLkhbRuleProtocol.class.getSimpleName();
    private String fmId;

    public GetFMLkhbRuleProtocol(String fmId) {
        this.fmId = fmId;
    }

    @Override
    String getUrl() {
        return getHost()+"fm_get_lkhb_rule";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "xiaomingBiantai");
            // The key is sent with this casing, "fmID", as in GetFMRecordProtocol; other requests
            // in this package use "fmid".
            jsonObject.put("fmID", fmId);
            Log.d(TAG, "getRequestBody: " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(9002);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject jsonObject = new JSONObject(body);
            // optInt yields 0 for a missing "result", so such a reply takes the success branch.
            int result = jsonObject.optInt("result");
            if (result == 0) {
                Gson gson = new Gson();
                // Gson reads the original body string here, while the other requests pass the
                // re-serialized JSONObject.
                RedPacketRule redPacketRule = gson.fromJson(body, RedPacketRule.class);
                baseEvent.setObject(redPacketRule);
                baseEvent.setEventId(9001);
            } else {
                baseEvent.setEventId(9002);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(9002);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
