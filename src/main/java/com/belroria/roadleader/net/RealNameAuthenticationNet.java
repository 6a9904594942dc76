/*
 * Submits a real-name verification request (user id, real name, ID card number, mobile number and
 * code) as one JSON object and reports the outcome on the default EventBus as a BaseEvent.
 * getRequestBody and getUrl supply the request, and onReqSuccess and onReqFailure turn the
 * response into event 10197 for success or 10198 for any failure. The fields are set once in the
 * constructor and only read after that, so a new instance is needed for each submission.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.base.RequestBodyWithoutCharset;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户认证请求接口
 */
public class RealNameAuthenticationNet extends BaseProtocol {
    private String TAG = RealNameAuthenticationNet.class.getSimpleName();
    private String userid;
    private String realname;
    private String id_card;
    /**
     * Kept as a long so the JSON body carries the mobile number as a bare number, not a quoted
     * string.
     */
    private long mobile;
    private String code;

    public RealNameAuthenticationNet(String userid, String realname, String id_card, long mobile, String code) {
        this.userid = userid;
        this.realname = realname;
        this.id_card = id_card;
        this.mobile = mobile;
        this.code = code;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException here is only printed, so the body still goes out with whichever keys
        // were put before the failure.
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("realname", realname);
            jsonObject.put("id_card", id_card);
            jsonObject.put("mobile", mobile);
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e(TAG,"RequestBody: "+jsonObject.toString());
        return RequestBodyWithoutCharset.create(jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost()+"lwtt21";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG,"onReqFailure: "+response);
        BaseEvent baseEvent=new BaseEvent();
        baseEvent.setEventId(10198);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent =new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG,"onReqSuccess: "+body);
            JSONObject resJson = new JSONObject(body);
            // optInt yields 0 when "result" is missing or not numeric, so such a body is reported
            // as success (10197).
            int result=resJson.optInt("result");

            if(0==result){
                baseEvent.setEventId(10197);
            }else {
                baseEvent.setEventId(10198);
            }
            EventBus.getDefault().post(baseEvent);

        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10198);
            baseEvent.setMsg("接口请求失败");
            EventBus.getDefault().post(baseEvent);
        }
    }
}
