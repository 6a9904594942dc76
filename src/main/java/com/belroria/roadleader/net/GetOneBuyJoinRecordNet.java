/*
 * Sends a user id and an int lastid to lwae09 and posts the reply as a BaseEvent on the default
 * EventBus. When result is 0, the whole body is mapped onto a OneBuyJoinRecordEntity and posted
 * under 10301. A failed request, a non-zero result or any read or parse error posts 10302 with no
 * payload.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyJoinRecordEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyJoinRecordNet extends BaseProtocol {
    private static final String TAG = GetOneBuyJoinRecordNet.class.getSimpleName();
    private String userid;
    private int lastid;
    public GetOneBuyJoinRecordNet(String userid, int lastid){
        this.userid = userid;
        this.lastid = lastid;
    }
    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            // lastid is sent as a JSON number with no range check.
            jsonObject.put("lastid", lastid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae09";
    }

    @Override
    void onReqFailure(Response response, Exception ex) {
        BaseEvent event = new BaseEvent();
        // No payload or message is attached, so subscribers see only the id.
        event.setEventId(10302);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            // Reading string() consumes the response body; later steps reuse this local copy.
            String json = response.body().string();
            Log.d(TAG, "onReqSuccess: " + json);
            JSONObject jsonObject = new JSONObject(json);
            // A missing result field reads as 0 here, so such a reply is treated as success and
            // parsed.
            int result = jsonObject.optInt("result");
            if(result == 0){
                OneBuyJoinRecordEntity entity = new Gson().fromJson(json, OneBuyJoinRecordEntity.class);
                event.setObject(entity);
                event.setEventId(10301);
            }else{
                event.setEventId(10302);
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            // A null body, a body that is not a JSON object, or a Gson mapping failure all end
            // here and post 10302.
            e.printStackTrace();
            event.setEventId(10302);
            EventBus.getDefault().post(event);
        }
    }
}
