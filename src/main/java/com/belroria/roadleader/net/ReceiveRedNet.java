/*
 * Claims a red packet for a user and an id passed as mid, then posts the outcome as a BaseEvent on
 * the default EventBus. On result 0 the response's value, pond and recp integers are packed into
 * an Android Bundle under the same keys and sent with event 10239. A non-zero result, a transport
 * failure or any exception while reading or parsing posts 10240 with no payload.
 */
package com.belroria.roadleader.net;

import android.os.Bundle;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取红包
 * lwhb02
 */
public class ReceiveRedNet extends BaseProtocol {
    private String TAG = ReceiveRedNet.class.getSimpleName();
    private String userid;
    private String mid;


    public ReceiveRedNet(String userid, String mid) {
        this.userid = userid;
        this.mid = mid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "token");
            jsonObject.put("userid", userid);
            jsonObject.put("mid", mid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        // Unlike the real-name requests, this body is built with the base class's MEDIA_TYPE_JSON
        // rather than RequestBodyWithoutCharset.
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());    }

    @Override
    String getUrl() {
        return getHost() + "lwhb02";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "response: " + response+"e: "+e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10240);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            int result=resJson.optInt("result");
            if(0==result){
                // Each optInt falls back to 0 when its key is missing or not numeric, so a success
                // body without these fields still yields a Bundle of zeros.
                int value=resJson.optInt("value");
                int pond=resJson.optInt("pond");
                int recp=resJson.optInt("recp");
                Bundle bundle = new Bundle();
                bundle.putInt("value",value);
                bundle.putInt("pond",pond);
                bundle.putInt("recp",recp);
                // Subscribers must cast getObject to Bundle and read the three values by exactly
                // these key names.
                baseEvent.setObject(bundle);
                baseEvent.setEventId(10239);
            }else {
                baseEvent.setEventId(10240);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10240);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
