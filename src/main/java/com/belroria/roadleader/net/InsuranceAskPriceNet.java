/*
 * Sends a price-inquiry request with phone number, plate number and user id to the fixed
 * payment_request URL and reports the outcome on the default EventBus. Success posts 7015. Every
 * other path posts 7016, with a message set from the reply whenever a reply was parsed.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceAskPriceNet extends BaseProtocol {

    private String mPhoneNum;
    private String mPlateNum;
    private String mUserId;

    public InsuranceAskPriceNet(String phone, String plateNum, String userId) {
        this.mPhoneNum = phone;
        this.mPlateNum = plateNum;
        this.mUserId = userId;
    }

    @Override
    String getUrl() {
        return "https://www.insurehost.example/rooodad/payment_request";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sjh", mPhoneNum);
            jsonObject.put("plateno", mPlateNum);
            jsonObject.put("userid", mUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7016);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            JSONObject jobj = new JSONObject(response.body().string());
            // optString returns an empty string when rc is missing, so such a reply falls through
            // to the last branch.
            String rc = jobj.optString("rc");
            BaseEvent baseEvent = new BaseEvent();
            if (rc.equals("0")) {
                baseEvent.setEventId(7015);
            } else if (rc.equals("201")) {
                baseEvent.setMsg("201");
                baseEvent.setEventId(7016);
            } else {
                baseEvent.setMsg(jobj.optString("des"));
                baseEvent.setEventId(7016);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7016);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7016);
            EventBus.getDefault().post(baseEvent);
        }

    }

}
