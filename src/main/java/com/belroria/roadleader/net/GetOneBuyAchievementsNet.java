/*
 * Requests one-buy achievement data for an sid from getHost plus "lwae26" and posts the outcome on
 * the default EventBus. The JSON body carries the user id, a token and the sid. The constructor's
 * type is never sent. It is only copied into the event's position so the subscriber can tell which
 * request answered. Id 10348 carries a OneBuyAchievementsEntity, and 10349 signals failure. No
 * event from this class sets a message.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyAchievementsEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyAchievementsNet extends BaseProtocol {

    private static final String TAG = GetOneBuyAchievementsNet.class.getSimpleName();

    private String userid;
    private int sid;
    /**
     * Used only as the position of events posted from onReqSuccess, never in the request.
     */
    private int type;

    public GetOneBuyAchievementsNet(String userid,int sid,int type) {
        this.userid = userid;
        this.sid = sid;
        this.type = type;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token","token");
            jsonObject.put("sid", sid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae26";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();

        // This event has no position, unlike the failure events posted from onReqSuccess.
        baseEvent.setEventId(10349);


        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        // The position is set before the try, so the catch path also posts it with 10349.
        baseEvent.setPosition(type);
        try {
            String result = response.body().string();
            Log.d(TAG, "onReqSuccess: " + result);
            JSONObject resJson = new JSONObject(result);
            int resultCode = resJson.optInt("result");

            if (0 == resultCode) {
                // Gson maps the raw response string directly, without going through the
                // JSONObject.
                OneBuyAchievementsEntity achievement = new Gson().fromJson(result,OneBuyAchievementsEntity.class);
                baseEvent.setObject(achievement);
                baseEvent.setEventId(10348);

            } else {
                baseEvent.setEventId(10349);

            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10349);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
