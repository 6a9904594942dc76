/*
 * Sends a user's request to take an amount of oil identified by guid, and reports the outcome on
 * the EventBus. It uses a different endpoint from TakeMyOilNet but the same body fields and reply
 * type. A readable reply is mapped by Gson to a TakeOilBean and posted as 8187, with the amount
 * attached as text. A failed request or any exception posts 8188.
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

public class TakeOthersOilNet extends BaseProtocol {

    private String userid;
    private String guid;
    private double value;

    @Override
    String getUrl() {
        return "http://oil.api.example:8080/lwyhz03";
    }

    public TakeOthersOilNet(String userid, String guid, double value) {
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
        baseEvent.setEventId(8188);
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
            // No result code is checked, so the subscriber receives whatever the server returned,
            // mapped into the bean.
            TakeOilBean entity = new Gson().fromJson(resultJson, TakeOilBean.class);
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8187);
            baseEvent.setObject(entity);
            // The amount is echoed with four decimals in the default locale, e.g. 2.5 becomes
            // "2.5000".
            baseEvent.setMsg(String.format("%1$.4f", value));
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8188);
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8188);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
