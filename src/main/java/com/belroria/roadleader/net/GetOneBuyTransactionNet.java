/*
 * Requests transaction data for a user and publishes it on the default EventBus. The constructor
 * fills only userid and limit, and the body sends those two with a fixed token string. A result of
 * 0 maps the reply with Gson into an OneBuyTransactionEntity, which is posted with id 10317.
 * Transport failure, a non-zero result and any exception while reading or parsing all post 10318
 * with no object attached.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyTransactionEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyTransactionNet extends BaseProtocol {

    private static final String TAG = GetOneBuyTransactionNet.class.getSimpleName();
    private String userid;
    private int limit;
    private String kw;
    private String lastid;
    private String mClass;
    private int type;
    private String tags;

    /**
     * Only these two values are set here, and only they are read by getRequestBody.
     */
    public GetOneBuyTransactionNet(String userid, int limit) {
        this.userid = userid;
        this.limit = limit;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            // limit is sent as a JSON number, taken as given; 0 or a negative value is not checked
            // here.
            jsonObject.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae17";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10318);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String string = response.body().string();
            Log.d(TAG, "onReqSuccess: " + string);
            JSONObject jsonObject = new JSONObject(string);
            // optInt returns 0 for a missing result, so that case also goes on to the Gson
            // mapping.
            if (jsonObject.optInt("result") == 0){
                OneBuyTransactionEntity oneBuyTransactionEntity = new Gson().fromJson(string, OneBuyTransactionEntity.class);
                baseEvent.setObject(oneBuyTransactionEntity);
                baseEvent.setEventId(10317);
            }else {
                baseEvent.setEventId(10318);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // Catches body read errors, bad JSON and Gson mapping errors alike, and turns them all
            // into the 10318 failure event.
            e.printStackTrace();
            baseEvent.setEventId(10318);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
