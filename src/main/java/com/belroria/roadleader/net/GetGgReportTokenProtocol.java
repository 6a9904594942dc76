/*
 * Sends a user's id, token and app version, plus a fixed os value of android, to the
 * gg_report_token endpoint, and reports the outcome only through the EventBus. getRequestBody
 * builds the JSON body and getUrl appends the endpoint name to getHost(). The two outcome hooks
 * post a BaseEvent with id 10356 when the server's result is 0. They post 10357 in every other
 * case, including a failed request and an unreadable reply, and neither event carries a payload.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.belroria.roadleader.bean.eventbus.BaseEvent;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGgReportTokenProtocol extends BaseProtocol {
    private static final String TAG = GetGgReportTokenProtocol.class.getSimpleName();
    private String userid;
    private String token;
    private String ver;

    public GetGgReportTokenProtocol(String userid, String token, String ver) {
        this.userid = userid;
        this.token = token;
        this.ver = ver;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", token);
            jsonObject.put("os", "android");
            jsonObject.put("ver", ver);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the token is left out of the log
        Log.d(TAG, "jsonObject: userid=" + userid + ", ver=" + ver);
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "gg_report_token";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10357);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String result = response.body().string();
            Log.d(TAG, "onReqSuccess: " + result);
            JSONObject resJson = new JSONObject(result);
            // optInt yields 0 when the key is missing or not numeric, so a reply of {} counts as
            // success, while {"result":"2"} is coerced to 2 and posts 10357.
            int res = resJson.optInt("result");
            if (res == 0) {
                baseEvent.setEventId(10356);
            } else {
                baseEvent.setEventId(10357);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10357);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
