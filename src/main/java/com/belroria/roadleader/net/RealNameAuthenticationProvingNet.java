/*
 * Asks the server for a user's real-name verification status by sending only the user id as JSON,
 * then posts the outcome on the default EventBus. On result 0 Gson maps the whole response body
 * onto a RealNameAuthenticationEntity, which travels in event 10195. A non-zero result, a
 * transport failure or a read or parse error all post 10196.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.RealNameAuthenticationEntity;
import com.belroria.roadleader.net.base.RequestBodyWithoutCharset;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户认证状态验证请求接口
 */
public class RealNameAuthenticationProvingNet extends BaseProtocol {
    private String TAG = RealNameAuthenticationProvingNet.class.getSimpleName();
    private String userid;

    public RealNameAuthenticationProvingNet(String userid) {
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
        LogUtils.e(TAG,"RequestBody: "+jsonObject.toString());
        return RequestBodyWithoutCharset.create(jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost()+"lwtt20";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // This path posts 10196 without a message, so subscribers cannot rely on getMsg being set
        // for that id.
        LogUtils.d(TAG,"onReqFailure: "+response);
        BaseEvent baseEvent=new BaseEvent();
        baseEvent.setEventId(10196);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent =new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG,"onReqSuccess: "+body);
            JSONObject resJson = new JSONObject(body);
            // A missing or non-numeric "result" reads as 0, so such a body takes the success path
            // and is handed to Gson.
            int result=resJson.optInt("result");

            if(0==result){
                 // The full body is mapped, not a nested field, so only top-level keys that match
                 // the entity's fields under Gson's naming rules are filled.
                 RealNameAuthenticationEntity realNameAuthenticationEntity = new Gson().fromJson(body, RealNameAuthenticationEntity.class);
                baseEvent.setEventId(10195);
                  baseEvent.setObject(realNameAuthenticationEntity);
            }else {
                baseEvent.setEventId(10196);
            }
            EventBus.getDefault().post(baseEvent);

        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10196);
            baseEvent.setMsg("获取失败");
            EventBus.getDefault().post(baseEvent);
        }
    }
}
