/*
 * Sends a car-binding request as a JSON body to a path under getHost(), and reports the outcome
 * over EventBus. getRequestBody builds the payload from the constructor fields. onReqSuccess or
 * onReqFailure then turns the reply into a BaseEvent. Id 10199 is posted only when the reply's
 * result is 0. Every other outcome posts 10200, carrying the server's msg or a fixed text where
 * one is available.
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

public class OilBindCarNet extends BaseProtocol {

    private String TAG = OilBindCarNet.class.getSimpleName();

    private String userid;
    private String plate;
    private String owner;
    private String mb;
    private String code;

    /**
     * Leaves mb and code null. org.json's put drops a key whose value is null, so this form sends
     * only userid, token, plate and owner.
     */
    public OilBindCarNet(String userid, String plate, String owner) {
        this.userid = userid;
        this.plate = plate;
        this.owner = owner;
    }

    public OilBindCarNet(String userid, String plate, String owner, String mb, String code) {
        this.userid = userid;
        this.plate = plate;
        this.owner = owner;
        this.mb = mb;
        this.code = code;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("plate", plate);
            jsonObject.put("owner", owner);
            jsonObject.put("mb", mb);
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e(TAG, "RequestBody: " + jsonObject.toString());
        return RequestBodyWithoutCharset.create(jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwyhz11";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure: " + response);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10200);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String responseBody = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + responseBody);
            JSONObject resJson = new JSONObject(responseBody);
            // optInt returns 0 when result is missing or not numeric, so a reply without that
            // field also takes the 10199 branch.
            if (resJson.optInt("result") == 0) {
                baseEvent.setEventId(10199);
            } else {
                // The server text is passed through unchanged, so subscribers can show it
                // directly.
                String errMsg = resJson.optString("msg");
                baseEvent.setEventId(10200);
                baseEvent.setMsg(errMsg);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10200);
            baseEvent.setMsg("接口请求失败");
            EventBus.getDefault().post(baseEvent);
        }
    }

}
