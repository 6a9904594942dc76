/*
 * Fetches a user's profile data by userid and publishes it on the default EventBus. The body is
 * just {"userid": ...}, with no token key. If result is 0, Gson maps the full reply into an
 * OneBuyUserInformationEntity, which is posted with id 10358. Any other outcome posts 10359 with
 * no object, whether from transport failure, a non-zero result or an exception.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyUserInformationEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyUserInformationNet extends BaseProtocol {

    private static final String TAG = GetOneBuyUserInformationNet.class.getSimpleName();
    private String userid;

    public GetOneBuyUserInformationNet(String userid) {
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
        // The JSON is logged before sending, so the userid appears in the debug log.
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae33";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10359);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String string = response.body().string();
            Log.d(TAG, "onReqSuccess: " + string);
            JSONObject jsonObject = new JSONObject(string);
            // optInt returns 0 when result is absent, so that case is treated as success and goes
            // to Gson.
            if (jsonObject.optInt("result") == 0){
                OneBuyUserInformationEntity oneBuyUserInformationEntity = new Gson().fromJson(string, OneBuyUserInformationEntity.class);
                baseEvent.setObject(oneBuyUserInformationEntity);
                baseEvent.setEventId(10358);
            }else{
                baseEvent.setEventId(10359);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // A null body, bad JSON or a Gson mapping error all land here and post 10359, the same
            // id as onReqFailure.
            e.printStackTrace();
            baseEvent.setEventId(10359);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
