/*
 * Sends a user id, an id and the name, mb and addr values to lwae12 and reports the outcome as a
 * BaseEvent on the default EventBus. No entity is parsed here. onReqSuccess forwards the server's
 * msg string under 10307 when result is 0 and under 10308 otherwise. A failed request or an
 * unreadable body posts 10308 with no message.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.belroria.roadleader.bean.eventbus.BaseEvent;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyConfirmAddressTwelfthNet extends BaseProtocol {
    private static final String TAG = GetOneBuyConfirmAddressTwelfthNet.class.getSimpleName();
    private String userid;
    private String id;
    private int ic_name;
    private String name;
    private String mb;
    private int ic_addr;
    private String addr;
    /**
     * Each string is stored as given. JSONObject.put with a null value removes the key, so a null
     * argument is left out of the request body rather than sent as null.
     */
    public GetOneBuyConfirmAddressTwelfthNet(String userid, String id, String name, String mb, String addr){
        this.userid = userid;
        this.id = id;
        this.name = name;
        this.mb = mb;
        this.addr = addr;
    }
    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("mb", mb);
            jsonObject.put("addr", addr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The logged body includes the name, mb and addr values exactly as they are sent.
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae12";
    }

    @Override
    void onReqFailure(Response response, Exception ex) {
        BaseEvent event = new BaseEvent();
        // No message is attached on this path, unlike the non-zero-result branch in onReqSuccess.
        event.setEventId(10308);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            String json = response.body().string();
            Log.d(TAG, "onReqSuccess: " + json);
            JSONObject jsonObject = new JSONObject(json);
            // A missing result field reads as 0, so such a reply posts 10307.
            int result = jsonObject.optInt("result");
            if(result == 0){
                // optString returns an empty string for an absent msg, so neither branch passes
                // null to setMsg.
                String msg = jsonObject.optString("msg");
                event.setMsg(msg);
                event.setEventId(10307);
            }else{
                String msg = jsonObject.optString("msg");
                event.setMsg(msg);
                event.setEventId(10308);
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            // The catch path posts 10308 without setting msg, so a 10308 subscriber cannot rely on
            // a message being present.
            e.printStackTrace();
            event.setEventId(10308);
            EventBus.getDefault().post(event);
        }
    }
}
