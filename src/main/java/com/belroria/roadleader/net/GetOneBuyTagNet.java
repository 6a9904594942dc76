/*
 * Requests tag data for a user and delivers it through the default EventBus. Unlike most requests
 * in this package, the body holds only userid, with no token key. When result is 0, Gson maps the
 * full reply into a TagBean, which is posted with id 10360. Otherwise id 10361 is posted with no
 * object, whether the cause is transport failure, a non-zero result or an exception.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.TagBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyTagNet extends BaseProtocol {

    private static final String TAG = GetOneBuyTagNet.class.getSimpleName();
    private String userid;

    public GetOneBuyTagNet(String userid) {
        this.userid = userid;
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
        return getHost() + "lwae34";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10361);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String string = response.body().string();
            Log.d(TAG, "onReqSuccess: " + string);
            JSONObject jsonObject = new JSONObject(string);
            // The check reads result with optInt, so a reply that lacks the key is treated as 0
            // and parsed as a TagBean.
            if (jsonObject.optInt("result") == 0){
                TagBean tagBean = new Gson().fromJson(string, TagBean.class);
                baseEvent.setObject(tagBean);
                baseEvent.setEventId(10360);
            }else{
                baseEvent.setEventId(10361);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10361);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
