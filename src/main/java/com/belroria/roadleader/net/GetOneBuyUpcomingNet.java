/*
 * Requests a list of upcoming items for a user, passing ltm and limit along with a fixed token
 * string, and posts the result on the default EventBus. A reply whose result is 0 is mapped with
 * Gson into an OneBuyUpcomingEntity and sent with id 10299. Any other outcome sends 10300 with no
 * object: transport failure, a non-zero result, or an exception while reading or parsing the body.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyUpcomingEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyUpcomingNet extends BaseProtocol {

    private static final String TAG = GetOneBuyUpcomingNet.class.getSimpleName();
    private String userid;
    private int ltm;
    private int limit;

    /**
     * ltm and limit are stored as given and sent as JSON numbers; no range check is made.
     */
    public GetOneBuyUpcomingNet(String userid, int ltm, int limit) {
        this.userid = userid;
        this.ltm = ltm;
        this.limit = limit;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("ltm", ltm);
            jsonObject.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae08";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10300);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            // string() consumes the body, so it is read once and the same text feeds both parses.
            String string = response.body().string();
            Log.d(TAG, "onReqSuccess: " + string);
            JSONObject jsonObject = new JSONObject(string);
            // optInt gives 0 both for "result":0 and for a missing key, so either one reaches
            // Gson.
            if (jsonObject.optInt("result") == 0){
                OneBuyUpcomingEntity oneBuyUpcomingEntity = new Gson().fromJson(string, OneBuyUpcomingEntity.class);
                baseEvent.setObject(oneBuyUpcomingEntity);
                baseEvent.setEventId(10299);
            }else {
                baseEvent.setEventId(10300);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // Exceptions here include Gson failing to map a success reply, which then reports
            // 10300 in place of 10299.
            e.printStackTrace();
            baseEvent.setEventId(10300);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
