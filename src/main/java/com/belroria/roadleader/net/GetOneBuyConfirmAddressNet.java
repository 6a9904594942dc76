/*
 * Sends one user's id to the lwae11 endpoint and hands the reply to EventBus subscribers.
 * getRequestBody builds the JSON body and getUrl appends the path to getHost(). The two callbacks
 * each post one BaseEvent on the default EventBus: a parsed OneBuyConfirmAddressEntity under
 * 10305, or 10306 with no payload for any failure. Subscribers tell the outcomes apart by event id
 * alone.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyConfirmAddressEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyConfirmAddressNet extends BaseProtocol {
    private static final String TAG = GetOneBuyConfirmAddressNet.class.getSimpleName();
    private String userid;
    public GetOneBuyConfirmAddressNet(String userid){
        this.userid = userid;
    }
    @Override
    protected RequestBody getRequestBody() {
        // JSONObject.put throws only for a null key or a non-finite number, which cannot occur
        // with these literal keys and string values. If it did, the catch just logs it and the
        // body is sent with whatever fields were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae11";
    }

    @Override
    void onReqFailure(Response response, Exception ex) {
        BaseEvent event = new BaseEvent();
        // Neither response nor ex is read, so a 10306 from here looks the same as one caused by a
        // non-zero result.
        event.setEventId(10306);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            // string() consumes the body, so this local copy is what both the JSONObject check and
            // the Gson parse below use.
            String json = response.body().string();
            Log.d(TAG, "onReqSuccess: " + json);
            JSONObject jsonObject = new JSONObject(json);
            // optInt yields 0 when result is missing or not numeric. A reply of {} therefore
            // counts as success and is parsed, while {"result":1} posts 10306.
            int result = jsonObject.optInt("result");
            if(result == 0){
                OneBuyConfirmAddressEntity entity = new Gson().fromJson(json, OneBuyConfirmAddressEntity.class);
                event.setObject(entity);
                event.setEventId(10305);
            }else{
                event.setEventId(10306);
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            // Reached on a null body, a body that is not a JSON object, or a Gson mapping error.
            // The event still posts 10306 with no object, since setObject runs only after a
            // successful parse.
            e.printStackTrace();
            event.setEventId(10306);
            EventBus.getDefault().post(event);
        }
    }
}
