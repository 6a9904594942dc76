/*
 * Sends a user id and an int lastid to lwae28 and posts the outcome as a BaseEvent on the default
 * EventBus. A zero result posts a OneBuyJoinRecordCompetitionEntity under 10344. A failed request,
 * a non-zero result or an unreadable body posts 10345 with no payload. Its request shape and flow
 * match the lwae09 class in this package; only the path, entity type and event ids differ.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyJoinRecordCompetitionEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyJoinRecordCompetitionNet extends BaseProtocol {
    private static final String TAG = GetOneBuyJoinRecordCompetitionNet.class.getSimpleName();
    private String userid;
    private int lastid;
    public GetOneBuyJoinRecordCompetitionNet(String userid, int lastid){
        this.userid = userid;
        this.lastid = lastid;
    }
    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            // lastid is an int and goes out as a JSON number; no other paging fields are sent.
            jsonObject.put("lastid", lastid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae28";
    }

    @Override
    void onReqFailure(Response response, Exception ex) {
        BaseEvent event = new BaseEvent();
        // Neither response nor ex is examined, so this carries no detail about why the request
        // failed.
        event.setEventId(10345);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            // The body can be read only once, so json is kept for both the result check and the
            // Gson parse.
            String json = response.body().string();
            Log.d(TAG, "onReqSuccess: " + json);
            JSONObject jsonObject = new JSONObject(json);
            // optInt returns 0 for a missing or non-numeric result, so only an explicit non-zero
            // value such as 2 leads to 10345.
            int result = jsonObject.optInt("result");
            if(result == 0){
                OneBuyJoinRecordCompetitionEntity entity = new Gson().fromJson(json, OneBuyJoinRecordCompetitionEntity.class);
                event.setObject(entity);
                event.setEventId(10344);
            }else{
                event.setEventId(10345);
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            // Any read, JSON or mapping exception posts 10345, matching onReqFailure.
            e.printStackTrace();
            event.setEventId(10345);
            EventBus.getDefault().post(event);
        }
    }
}
