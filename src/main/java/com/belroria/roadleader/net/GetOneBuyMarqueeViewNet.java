/*
 * Posts only the user id to lwae16 and reports the reply as a BaseEvent on the default EventBus. A
 * zero result posts a OneBuyMarqueeViewEntity under 10315; anything else posts no payload under
 * 10316. The type given to the constructor is not part of the request. It is only echoed back as
 * the event's position from onReqSuccess, so a subscriber can tell apart replies for different
 * types.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyMarqueeViewEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyMarqueeViewNet extends BaseProtocol {
    private static final String TAG = GetOneBuyMarqueeViewNet.class.getSimpleName();
    private String userid;
    private int type;
    public GetOneBuyMarqueeViewNet(String userid, int type){
        this.userid = userid;
        this.type = type;
    }
    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body holds userid alone, with no token and no type.
            jsonObject.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae16";
    }

    @Override
    void onReqFailure(Response response, Exception ex) {
        // Unlike onReqSuccess, this path does not set position, so a 10316 event from here carries
        // no type.
        BaseEvent event = new BaseEvent();
        event.setEventId(10316);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        // Set before the try, so the success, non-zero and exception paths all carry type. For
        // example, type 1 yields position 1 on both 10315 and 10316 from this method.
        event.setPosition(type);
        try {
            String json = response.body().string();
            Log.d(TAG, "onReqSuccess: " + json);
            JSONObject jsonObject = new JSONObject(json);
            // A missing result reads as 0 and is parsed as success.
            int result = jsonObject.optInt("result");
            if(result == 0){
                OneBuyMarqueeViewEntity entity = new Gson().fromJson(json, OneBuyMarqueeViewEntity.class);
                event.setObject(entity);
                event.setEventId(10315);
            }else{
                event.setEventId(10316);
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            // Any read, JSON or Gson exception posts 10316, still with the position set above.
            event.setEventId(10316);
            EventBus.getDefault().post(event);
        }
    }
}
