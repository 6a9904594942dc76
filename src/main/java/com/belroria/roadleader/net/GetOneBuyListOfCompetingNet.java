/*
 * Asks lwae23 for data for a user, optionally narrowed by aid, and posts the reply as a BaseEvent
 * on the default EventBus. On success, the parsed OneBuyListOfCompetingEntity goes out under 10329
 * with aid copied into the event's msg, so a subscriber can read the aid back. A failed request, a
 * non-zero result or a parse error posts 10330 without payload or msg.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyListOfCompetingEntity;
import com.belroria.roadleader.utils.StringUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyListOfCompetingNet extends BaseProtocol {
    private static final String TAG = GetOneBuyListOfCompetingNet.class.getSimpleName();
    private String userid;
    private String aid;
    private String clientos;
    /**
     * This constructor leaves aid null.
     */
    public GetOneBuyListOfCompetingNet(String userid){
        this.userid = userid;
    }
    public GetOneBuyListOfCompetingNet(String userid, String aid){
        this.userid = userid;
        this.aid = aid;
    }
    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            // aid is added only when StringUtils.isValid accepts it; otherwise the body carries
            // just userid, token and clientos.
            if(StringUtils.isValid(aid)){
                jsonObject.put("aid", aid);
            }
            // The body always carries clientos as the literal string "1".
            jsonObject.put("clientos", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae23";
    }

    @Override
    void onReqFailure(Response response, Exception ex) {
        BaseEvent event = new BaseEvent();
        event.setEventId(10330);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            String json = response.body().string();
            Log.d(TAG, "onReqSuccess: " + json);
            JSONObject jsonObject = new JSONObject(json);
            // A missing result reads as 0 and takes the success branch.
            int result = jsonObject.optInt("result");
            if(result == 0){
                OneBuyListOfCompetingEntity entity = new Gson().fromJson(json, OneBuyListOfCompetingEntity.class);
                event.setObject(entity);
                // aid is passed as given, with no isValid check, so after the one-argument
                // constructor the value handed to setMsg is null.
                event.setMsg(aid);
                event.setEventId(10329);
            }else{
                event.setEventId(10330);
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from reading or parsing post 10330, and msg is not set on this path.
            event.setEventId(10330);
            EventBus.getDefault().post(event);
        }
    }
}
