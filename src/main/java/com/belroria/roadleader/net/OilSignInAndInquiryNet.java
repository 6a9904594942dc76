/*
 * Sends userid and an integer act to the lwyhz13 path and posts the outcome over EventBus. The act
 * value comes back as the event tag, so one subscriber can tell apart replies for different act
 * values. Result 0 maps the reply to OilSignInAndInquiryEntity under 10205. Other results and
 * errors post 10206.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OilSignInAndInquiryEntity;
import com.belroria.roadleader.net.base.RequestBodyWithoutCharset;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OilSignInAndInquiryNet extends BaseProtocol {

    private String TAG = OilSignInAndInquiryNet.class.getSimpleName();

    private String userid;
    /**
     * Sent as a JSON number, and reused as a string for the event tag.
     */
    private int act;

    public OilSignInAndInquiryNet(String userid, int act) {
        this.userid = userid;
        this.act = act;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("act", act);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e(TAG, "RequestBody: " + jsonObject.toString());
        return RequestBodyWithoutCharset.create(jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwyhz13";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure: " + response);
        BaseEvent baseEvent = new BaseEvent();
        // The tag is set so failures can be routed by act just like replies; for example, act 2
        // gives tag "2".
        baseEvent.setTag(act + "");
        baseEvent.setEventId(10206);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String responseBody = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + responseBody);
            JSONObject resJson = new JSONObject(responseBody);
            // Set once the body has parsed, so both result branches below carry it.
            baseEvent.setTag(act + "");
            // A missing result reads as 0 and is treated as success.
            if (resJson.optInt("result") == 0) {
                OilSignInAndInquiryEntity oilSignInAndInquiryEntity = new Gson().fromJson(responseBody, OilSignInAndInquiryEntity.class);
                baseEvent.setEventId(10205);
                baseEvent.setObject(oilSignInAndInquiryEntity);
            } else {
                String errMsg = resJson.optString("msg");
                baseEvent.setEventId(10206);
                baseEvent.setMsg(errMsg);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10206);
            baseEvent.setMsg("签到及查询接口请求失败");
            EventBus.getDefault().post(baseEvent);
        }
    }

}
