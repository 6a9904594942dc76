/*
 * Sends a request to take an amount of oil identified by guid for a user, and reports the server's
 * reply on the EventBus. The token, user id, guid and amount go out as JSON. Any readable reply is
 * mapped by Gson to a TakeOilBean and posted as 8185, with the amount attached as text. A failed
 * request or any exception posts 8186.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.TakeOilBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeMyOilNet extends BaseProtocol {

    private String userid;
    private String guid;
    private double value;

    @Override
    String getUrl() {
        return "http://oil.api.example:8080/lwyhz02";
    }

    public TakeMyOilNet(String userid, String guid, double value) {
        this.userid = userid;
        this.guid = guid;
        this.value = value;
    }

    private String token = "token";

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("userid", userid);
            jsonObject.put("guid", guid);
            jsonObject.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }


    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8186);
        EventBus.getDefault().post(baseEvent);
    }

    /**
     * 服务器端返回的结果封装成事件发送
     *
     * @param response
     */
    @Override
    void onReqSuccess(Response response) {

        try {
            String resultJson = response.body().string();
            // No result code is checked here: whatever the body holds is mapped, and the
            // subscriber must inspect the bean.
            TakeOilBean entity = new Gson().fromJson(resultJson, TakeOilBean.class);
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8185);
            baseEvent.setObject(entity);
            // Formats the requested amount to four decimals in the default locale, e.g. 0.123456
            // becomes "0.1235".
            baseEvent.setMsg(String.format("%1$.4f", value));
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8186);
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8186);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
