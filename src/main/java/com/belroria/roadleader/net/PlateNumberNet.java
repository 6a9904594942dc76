/*
 * Saves a user's name and plate number to a fixed endpoint under the JSON keys userid, cph and xm,
 * then posts 7009 or 7010 over EventBus. Success means the reply's rc field equals the string "0".
 * JSON and IO errors while reading the reply are passed to onReqFailure, so they post the same
 * 7010 as a transport failure. No event carries a message.
 */
package com.belroria.roadleader.net;

import android.text.TextUtils;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PlateNumberNet extends BaseProtocol {

    private String mName;
    private String mUserId;
    private String mPlateNum;

    /**
     * Argument order differs from the JSON order: name is sent as xm and plateNum as cph.
     */
    public PlateNumberNet(String userId, String name, String plateNum) {
        this.mUserId = userId;
        this.mName = name;
        this.mPlateNum = plateNum;
    }

    @Override
    String getUrl() {
        return "http://www.plateservice.example/rooodad/zlbc";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", mUserId);
            jsonObject.put("cph", mPlateNum);
            jsonObject.put("xm", mName);
            LogUtils.d("BaseProtocol","jsonObject.toString()=" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7010);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            BaseEvent baseEvent = new BaseEvent();
            JSONObject resJson = new JSONObject(response.body().string());
            // Reading rc as a string accepts both a numeric 0 and a string "0". A missing rc fails
            // the check below and posts 7010.
            String resultCode = resJson.optString("rc");
            if (!TextUtils.isEmpty(resultCode) && resultCode.equals("0")) {
                baseEvent.setEventId(7009);
            } else {
                baseEvent.setEventId(7010);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            e.printStackTrace();
            onReqFailure(response, e);
        } catch (IOException e) {
            e.printStackTrace();
            onReqFailure(response, e);
        }
    }
}
