/*
 * Posts a user id, a string lastid and an int limit to lwae15 and turns the reply into a BaseEvent
 * on the default EventBus. onReqSuccess maps the whole body onto a OneBuyDryingListEntity and
 * posts it under 10313. A failed request, a non-zero result or any read or parse error posts 10314
 * with nothing attached.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyDryingListEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyDryingListNet extends BaseProtocol {
    private static final String TAG = GetOneBuyDryingListNet.class.getSimpleName();
    private String userid;
    /**
     * Unlike the int lastid in the other request classes here, this one is a String and is sent as
     * a JSON string. A null lastid is dropped from the body by JSONObject.put.
     */
    private String lastid;
    private int limit;
    public GetOneBuyDryingListNet(String userid,String lastid, int limit){
        this.userid = userid;
        this.lastid = lastid;
        this.limit = limit;
    }
    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("lastid", lastid);
            // limit is sent unchecked, so zero or a negative value reaches the server as given.
            jsonObject.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae15";
    }

    @Override
    void onReqFailure(Response response, Exception ex) {
        BaseEvent event = new BaseEvent();
        // Carries no payload and no reason; the response and exception are not inspected.
        event.setEventId(10314);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            String json = response.body().string();
            Log.d(TAG, "onReqSuccess: " + json);
            JSONObject jsonObject = new JSONObject(json);
            // Only an explicit non-zero result fails, for example {"result":-1} posts 10314. An
            // absent result reads as 0 and is parsed.
            int result = jsonObject.optInt("result");
            if(result == 0){
                OneBuyDryingListEntity entity = new Gson().fromJson(json, OneBuyDryingListEntity.class);
                event.setObject(entity);
                event.setEventId(10313);
            }else{
                event.setEventId(10314);
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            // Any exception from reading the body, building the JSONObject or the Gson mapping
            // posts 10314.
            e.printStackTrace();
            event.setEventId(10314);
            EventBus.getDefault().post(event);
        }
    }
}
