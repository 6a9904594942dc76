/*
 * Sends a result inquiry for one integer aid and posts the parsed OneBuyResultsInquiryEntity on
 * the EventBus. getRequestBody puts userid, a literal token string and aid into the JSON body.
 * onReqSuccess posts id 10346 with the entity when result is 0. A non-zero result, a failed read
 * or parse, and onReqFailure post 10347 without an object.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyResultsInquiryEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一币购获取开奖结果查询
 * 通过post方式联网请求
 */
public class GetOneBuyResultsInquiryNet extends BaseProtocol {
    private static final String TAG = GetOneBuyResultsInquiryNet.class.getSimpleName();
    private String userid;
    /**
     * aid is an int here, unlike the String aid in GetOneBuyMyNumberNet, so it is sent as a JSON
     * number, e.g. "aid":42 rather than "aid":"42".
     */
    private int aid;
    public GetOneBuyResultsInquiryNet( String userid,int aid){
        this.userid = userid;
        this.aid = aid;
    }
    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid",userid);
            jsonObject.put("token","token");
            jsonObject.put("aid",aid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: "+jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost()+"lwae27";
    }


    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10347);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
            try {
                // The body can be consumed once, so this string serves both the result check and
                // Gson.
                String json = response.body().string();
                Log.d(TAG, "onReqSuccess: " + json);
                JSONObject jsonObject = new JSONObject(json);
                // A missing or non-numeric result becomes 0 and takes the success path.
                int result = jsonObject.optInt("result");
                if(result == 0){
                    // Gson parses the complete reply into the entity, which is attached only for
                    // result 0.
                    OneBuyResultsInquiryEntity oneBuyResultsInquiryEntity = new Gson().fromJson(json, OneBuyResultsInquiryEntity.class);
                    baseEvent.setObject(oneBuyResultsInquiryEntity);
                    baseEvent.setEventId(10346);
                }else{
                    baseEvent.setEventId(10347);
                }
                EventBus.getDefault().post(baseEvent);
            } catch (Exception e) {
                // Any exception still posts 10347, so the receiver is not left without an event.
                e.printStackTrace();
                baseEvent.setEventId(10347);
                EventBus.getDefault().post(baseEvent);
            }
    }
}
