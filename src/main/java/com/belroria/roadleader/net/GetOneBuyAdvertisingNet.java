/*
 * Requests one-buy advertising data from getHost plus "lwae01" and posts the result on the default
 * EventBus. The body holds only the user id, with no token or other field. The constructor's type
 * never reaches the server. It is only set as the event position when onReqSuccess runs, letting
 * subscribers match replies to callers. Id 10285 carries a OneBuyAdvertisingEntity, and 10286
 * signals failure without a message.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyAdvertisingEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyAdvertisingNet extends BaseProtocol {

    private static final String TAG = GetOneBuyAdvertisingNet.class.getSimpleName();

    private String userid;
    /**
     * Echoed back as the event position only, not sent in the request.
     */
    private int type;

    public GetOneBuyAdvertisingNet(String userid,int type) {
        this.userid = userid;
        this.type = type;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae01";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();

        // No position is set here, so a subscriber that filters on position will not match this
        // failure.
        baseEvent.setEventId(10286);


        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setPosition(type);
        try {
            String result = response.body().string();
            Log.d(TAG, "onReqSuccess: " + result);
            JSONObject resJson = new JSONObject(result);
            // optInt returns 0 when "result" is absent, so such a reply is mapped as a success.
            int resultCode = resJson.optInt("result");

            if (0 == resultCode) {
                OneBuyAdvertisingEntity advertising = new Gson().fromJson(result,OneBuyAdvertisingEntity.class);
                baseEvent.setObject(advertising);
                baseEvent.setEventId(10285);

            } else {
                baseEvent.setEventId(10286);

            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10286);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
