/*
 * Posts a user id with int id and cnp values to lwae03 and reports the outcome as a BaseEvent on
 * the default EventBus. A zero result posts a parsed OneBuyLuckyDrawEntity under 10289. A non-zero
 * result posts 10290 carrying the server's msg. Transport failures and parse errors also post
 * 10290, but with no message, so subscribers cannot assume msg is present for that id.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyLuckyDrawEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyLuckyDrawNet extends BaseProtocol {
    private static final String TAG = GetOneBuyLuckyDrawNet.class.getSimpleName();
    private String userid;
    private int id;
    private int cnp;
    public GetOneBuyLuckyDrawNet(String userid, int id, int cnp){
        this.userid = userid;
        this.id = id;
        this.cnp = cnp;
    }
    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            // id and cnp are sent as JSON numbers with no range check, so a cnp of 0 goes out as
            // 0.
            jsonObject.put("id", id);
            jsonObject.put("cnp", cnp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae03";
    }

    @Override
    void onReqFailure(Response response, Exception ex) {
        BaseEvent event = new BaseEvent();
        // Posts 10290 without a message, unlike the non-zero-result branch below.
        event.setEventId(10290);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            String json = response.body().string();
            Log.d(TAG, "onReqSuccess: " + json);
            JSONObject jsonObject = new JSONObject(json);
            // A missing result counts as 0, so such a reply goes to the Gson parse.
            int result = jsonObject.optInt("result");
            if(result == 0){
                OneBuyLuckyDrawEntity entity = new Gson().fromJson(json, OneBuyLuckyDrawEntity.class);
                event.setObject(entity);
                event.setEventId(10289);
            }else{
                // optString returns an empty string when msg is absent, so this branch never
                // passes null to setMsg.
                String msg = jsonObject.optString("msg");
                event.setMsg(msg);
                event.setEventId(10290);
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from reading or parsing post 10290 with no message set.
            event.setEventId(10290);
            EventBus.getDefault().post(event);
        }
    }
}
