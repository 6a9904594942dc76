/*
 * Fetches one page of the user's order list, positioned by lastid, and posts the parsed
 * OneBuyOrderListEntity on the EventBus. getRequestBody sends userid, a literal token string and
 * lastid as JSON. onReqSuccess maps result 0 to id 10325 with the entity. A non-zero result, a
 * reading or parsing exception and onReqFailure all post 10326 without an object.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyOrderListEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一币购订单列表接口
 * 通过post方式联网请求
 */
public class GetOneBuyOrderListNet extends BaseProtocol {
    private static final String TAG = GetOneBuyOrderListNet.class.getSimpleName();
    /**
     * Only lastid is set by the constructor and sent. limit keeps its default of 0 and is not put
     * in the body.
     */
    private int lastid, limit;
    private String userid;

    public GetOneBuyOrderListNet(String userid, int lastid) {
        this.userid = userid;
        this.lastid = lastid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            // lastid is passed through unchanged, so the caller alone chooses which page is
            // requested.
            jsonObject.put("lastid", lastid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae21";
    }


    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10326);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            // OkHttp lets the body be read only once, so json is reused both for the result check
            // and for Gson.
            String json = response.body().string();
            Log.d(TAG, "onReqSuccess: " + json);
            JSONObject jsonObject = new JSONObject(json);
            // optInt gives 0 when result is missing or not numeric, so such a reply takes the
            // success branch.
            int result = jsonObject.optInt("result");
            if (result == 0) {
                OneBuyOrderListEntity oneBuyOrderListEntity = new Gson().fromJson(json, OneBuyOrderListEntity.class);
                baseEvent.setObject(oneBuyOrderListEntity);
                baseEvent.setEventId(10325);
            } else {
                baseEvent.setEventId(10326);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // Any exception while reading or parsing still posts 10326, so listeners always get an
            // answer for this page request.
            e.printStackTrace();
            baseEvent.setEventId(10326);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
