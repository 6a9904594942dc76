/*
 * Asks the server for the payment result of one order and posts the parsed
 * OneBuyPaymentResultEntity on the EventBus. The request body carries userid, a literal token
 * string and orderid. Id 10295 marks result 0 with the entity attached. Id 10296 marks a non-zero
 * result, an unreadable reply or a transport failure, each posted without an entity.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyPaymentResultEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一币购获取支付结果接口
 * 通过post方式联网请求
 */
public class GetOneBuyPaymentResultNet extends BaseProtocol {
    private static final String TAG = GetOneBuyPaymentResultNet.class.getSimpleName();
    private String orderid, userid;

    /**
     * Arguments are userid then orderid, so swapping them sends each value under the other key.
     */
    public GetOneBuyPaymentResultNet(String userid, String orderid) {
        this.userid = userid;
        this.orderid = orderid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("orderid", orderid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae06";
    }


    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10296);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            // The body can be read only once in OkHttp, so this string feeds both the result check
            // and Gson.
            String json = response.body().string();
            Log.d(TAG, "onReqSuccess: " + json);
            JSONObject jsonObject = new JSONObject(json);
            // A missing or non-numeric result reads as 0 and is handled as success.
            int result = jsonObject.optInt("result");
            if (result == 0) {
                OneBuyPaymentResultEntity oneBuyPaymentResultEntity = new Gson().fromJson(json, OneBuyPaymentResultEntity.class);
                baseEvent.setObject(oneBuyPaymentResultEntity);
                baseEvent.setEventId(10295);
            } else {
                baseEvent.setEventId(10296);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // Exceptions from reading or parsing fall back to 10296, matching onReqFailure.
            e.printStackTrace();
            baseEvent.setEventId(10296);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
