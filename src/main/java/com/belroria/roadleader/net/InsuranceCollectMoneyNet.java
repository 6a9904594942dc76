/*
 * Sends one collection request for insurance details as a JSON body to a fixed endpoint. The
 * result is reported only through the default EventBus: a BaseEvent with id 7045 when the reply's
 * rc is "0", and 7046 on every other outcome. The constructor stores the eight values, and
 * getRequestBody turns them into one JSON object with the same key names.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceCollectMoneyNet extends BaseProtocol {
    String userid;
    String tosjh;
    String plateno;
    String price;
    String bdzje;
    String note;
    JSONObject insurance;
    JSONArray insurance_types;

    @Override
    String getUrl() {
        return "https://www.insurehost.example/rooodad/gatheringForBusinessToUser";
    }

    public InsuranceCollectMoneyNet(String userid, String tosjh, String plateno, String price, String bdzje, String note, JSONObject insurance, JSONArray insurance_types) {
        this.userid = userid;
        this.tosjh = tosjh;
        this.plateno = plateno;
        this.price = price;
        this.bdzje = bdzje;
        this.note = note;
        this.insurance = insurance;
        this.insurance_types = insurance_types;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("tosjh", tosjh);
            jsonObject.put("plateno", plateno);
            jsonObject.put("price", price);
            jsonObject.put("bdzje", bdzje);
            jsonObject.put("note", note);
            jsonObject.put("insurance", insurance);
            // The insurance object and type array are nested as JSON values, not strings. A null
            // field drops out of the body, because org.json's put removes the key for a null
            // value.
            jsonObject.put("insurance_types", insurance_types);
        } catch (JSONException e) {
            // If put fails, the body still goes out with only the keys added before the failure.
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        // A transport failure posts the same id as a non-zero rc, so subscribers cannot tell the
        // two apart.
        baseEvent.setEventId(7046);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(response.body().string());

            // optString gives "" for a missing rc, which leads to 7046. For example, {"rc":"0"}
            // gives 7045, and {"rc":1} reads as "1" and gives 7046.
            String rc = jobj.optString("rc");
            BaseEvent baseEvent = new BaseEvent();
            if (rc.equals("0")) {
                baseEvent.setEventId(7045);
            } else {
                baseEvent.setEventId(7046);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7046);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7046);
            EventBus.getDefault().post(baseEvent);
        }

    }

}
