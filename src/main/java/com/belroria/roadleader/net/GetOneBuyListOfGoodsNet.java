/*
 * Asks lwae02 for data for a user, optionally narrowed by aid, and posts the reply as a BaseEvent
 * on the default EventBus. The same StringUtils.isValid check on aid controls both whether aid is
 * sent and whether it is copied into the success event's msg. The parsed OneBuyListOfGoodsEntity
 * goes out under 10287. A failed request, a non-zero result or a read or parse error posts 10288
 * with nothing attached.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyListOfGoodsEntity;
import com.belroria.roadleader.utils.StringUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneBuyListOfGoodsNet extends BaseProtocol {
    private static final String TAG = GetOneBuyListOfGoodsNet.class.getSimpleName();
    private String userid;
    private String aid;
    private String clientos;
    private String version;
    /**
     * With this constructor aid stays null, so both the request body and the success event depend
     * on whether StringUtils.isValid accepts that.
     */
    public GetOneBuyListOfGoodsNet(String userid){
        this.userid = userid;
    }
    public GetOneBuyListOfGoodsNet(String userid, String aid){
        this.aid = aid;
        this.userid = userid;
    }
    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            // When the check fails, the body holds only userid, token and clientos.
            if(StringUtils.isValid(aid)){
                jsonObject.put("aid", aid);
            }
            // clientos is always sent as the literal string "1".
            jsonObject.put("clientos", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae02";
    }

    @Override
    void onReqFailure(Response response, Exception ex) {
        BaseEvent event = new BaseEvent();
        event.setEventId(10288);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            String json = response.body().string();
            Log.d(TAG, "onReqSuccess: " + json);
            JSONObject jsonObject = new JSONObject(json);
            // optInt returns 0 for an absent or non-numeric result, so such a reply is parsed as
            // success.
            int result = jsonObject.optInt("result");
            if(result == 0){
                OneBuyListOfGoodsEntity entity = new Gson().fromJson(json, OneBuyListOfGoodsEntity.class);
                event.setObject(entity);
                // Unlike the lwae23 class, which always copies aid, msg here is set only when aid
                // passes the same check used for the request body. A set msg therefore marks a
                // reply to an aid-specific request.
                if(StringUtils.isValid(aid)){
                    event.setMsg(aid);
                }
                event.setEventId(10287);
            }else{
                event.setEventId(10288);
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached on a null body, non-object JSON or a Gson mapping error; no msg is set.
            event.setEventId(10288);
            EventBus.getDefault().post(event);
        }
    }
}
