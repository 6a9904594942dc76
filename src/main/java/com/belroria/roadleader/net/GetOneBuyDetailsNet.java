/*
 * Sends a user id with int lastid and type values to lwae07 and posts the reply as a BaseEvent on
 * the default EventBus. Every event this class posts carries String.valueOf(type) as its tag, so a
 * subscriber can match a reply to the type it asked for. 10297 brings a parsed
 * OneBuyDetailsEntity. A failed request, a non-zero result or a parse error each post 10298.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyDetailsEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyDetailsNet extends BaseProtocol {
    private static final String TAG = GetOneBuyDetailsNet.class.getSimpleName();
    private String userid;
    private int lastid;
    private int type;
    public GetOneBuyDetailsNet(String userid,int lastid, int type){
        this.userid = userid;
        this.lastid = lastid;
        this.type = type;
    }
    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            // lastid and type go out as JSON numbers because both fields are int.
            jsonObject.put("lastid", lastid);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae07";
    }

    @Override
    void onReqFailure(Response response, Exception ex) {
        BaseEvent event = new BaseEvent();
        event.setEventId(10298);
        // For example, type 2 becomes the tag "2". The tag is set here as well, so a subscriber
        // filtering on a type still receives its failures.
        event.setTag(String.valueOf(type));
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            String json = response.body().string();
            Log.d(TAG, "onReqSuccess: " + json);
            JSONObject jsonObject = new JSONObject(json);
            // A missing or non-numeric result reads as 0 and takes the success branch.
            int result = jsonObject.optInt("result");
            if(result == 0){
                OneBuyDetailsEntity entity = new Gson().fromJson(json, OneBuyDetailsEntity.class);
                event.setObject(entity);
                event.setEventId(10297);
                event.setTag(String.valueOf(type));
            }else{
                event.setEventId(10298);
                event.setTag(String.valueOf(type));
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            // A null body, non-object JSON or a Gson mapping error ends here and posts the same
            // tagged failure as onReqFailure.
            event.setEventId(10298);
            event.setTag(String.valueOf(type));
            EventBus.getDefault().post(event);
        }
    }
}
