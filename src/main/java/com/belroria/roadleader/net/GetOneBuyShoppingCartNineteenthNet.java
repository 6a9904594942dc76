/*
 * Fetches cart data for one user and publishes the result on the default EventBus. The body holds
 * only the userid and a fixed token string. On success the whole reply is mapped by Gson into an
 * OneBuyShoppingCartNineteenthEntity, which is sent with id 10321. Every failure path posts id
 * 10322 with no object: transport failure, a non-zero result, and any exception while reading or
 * parsing.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyShoppingCartNineteenthEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyShoppingCartNineteenthNet extends BaseProtocol {

    private static final String TAG = GetOneBuyShoppingCartNineteenthNet.class.getSimpleName();
    private String userid;

    public GetOneBuyShoppingCartNineteenthNet(String userid) {
        this.userid = userid;
    }

    @Override
    protected RequestBody getRequestBody() {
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
        return getHost() + "lwae19";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10322);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            // OkHttp's body string() reads the whole body and closes it, so the text is kept in a
            // local and reused for both parses below.
            String string = response.body().string();
            Log.d(TAG, "onReqSuccess: " + string);
            JSONObject jsonObject = new JSONObject(string);
            // The reply is parsed twice: once with JSONObject just to check result, then again in
            // full with Gson into the entity.
            if (jsonObject.optInt("result") == 0){
                OneBuyShoppingCartNineteenthEntity oneBuyShoppingCartNineteenthEntity = new Gson().fromJson(string, OneBuyShoppingCartNineteenthEntity.class);
                baseEvent.setObject(oneBuyShoppingCartNineteenthEntity);
                baseEvent.setEventId(10321);
            }else{
                baseEvent.setEventId(10322);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10322);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
