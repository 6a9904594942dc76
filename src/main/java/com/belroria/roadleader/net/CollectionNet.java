/*
 * Builds a collection request from a target user, plate number, price, note and two insurance
 * payloads, posts it as JSON and turns the reply into EventBus events. The body is assembled from
 * the fields at the moment getRequestBody runs, so the setters change what is sent only if they
 * are called before that. A reply whose "rc" is "0" posts 7011 carrying the reply's "msg". Any
 * other code posts 7012 carrying "des", and read or parse errors post a bare 7012.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionNet extends BaseProtocol {

    private String mToUserId;
    private String mPlateNum;
    private String mPrice;
    private String mNote;
    /**
     * These go into the body as a nested object and array rather than as strings. If either is
     * null, put drops that key from the body.
     */
    private JSONObject mInsurance;
    private JSONArray mInsuranceTypes;

    public CollectionNet(String toUserId, String plateNum, String price, String note, JSONObject insurance, JSONArray insuranceTypes){
        this.mToUserId = toUserId;
        this.mPlateNum = plateNum;
        this.mPrice = price;
        this.mNote = note;
        this.mInsurance = insurance;
        this.mInsuranceTypes = insuranceTypes;

    }

    @Override
    String getUrl() {
        return "http://www.payment-host.example/rooodad/gatheringForAppTalk";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("touserid", mToUserId);
            jsonObject.put("plateno", mPlateNum);
            // Price travels as the caller's string, unparsed and unchecked, so "12.50" goes out
            // exactly as "12.50".
            jsonObject.put("price", mPrice);
            jsonObject.put("note", mNote);

            jsonObject.put("insurance", mInsurance);
            jsonObject.put("insurance_types", mInsuranceTypes);
            LogUtils.d("BaseProtocol", "jsonObject.toString()=" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7012);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            JSONObject jsonObject = new JSONObject(response.body().string());
            String rc = jsonObject.optString("rc");
            BaseEvent baseEvent = new BaseEvent();
            if (rc.equals("0")) {
                // The success payload is the reply's "msg" field, passed on as the event message.
                // An absent field becomes an empty string, not null.
                String collectUrl = jsonObject.optString("msg");
                baseEvent.setEventId(7011);
                baseEvent.setMsg(collectUrl);
            } else {
                // The server's "des" text is forwarded in the event message and is empty when the
                // reply has none.
                String des = jsonObject.optString("des");
                baseEvent.setMsg(des);
                baseEvent.setEventId(7012);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7012);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7012);
            EventBus.getDefault().post(baseEvent);
        }
    }

    public String getToUserId() {
        return mToUserId;
    }

    public void setToUserId(String mToUserId) {
        this.mToUserId = mToUserId;
    }

    public String getPlateNum() {
        return mPlateNum;
    }

    public void setPlateNum(String mPlateNum) {
        this.mPlateNum = mPlateNum;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String mPrice) {
        this.mPrice = mPrice;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String mNote) {
        this.mNote = mNote;
    }
}
