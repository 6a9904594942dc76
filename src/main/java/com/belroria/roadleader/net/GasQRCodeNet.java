/*
 * Asks the server for a user's QR code and publishes the result over EventBus. isRepeat is sent in
 * the request and echoed back as the event tag on success. The reply is judged by rc together with
 * the xxwsbz field. Only rc "0" with xxwsbz not equal to "0" yields event 7007 carrying a
 * GasQRCodeEntity. Every other reply yields 7008, with the message set to the literal "xxwsbz"
 * when that field is "0" and to the rc value otherwise.
 */
package com.belroria.roadleader.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.GasQRCodeEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the gas QR code of a user.
 */
public class GasQRCodeNet extends BaseProtocol {

    private String mUserId;

    private int isRepeat;

    @Override
    String getUrl() {
        return "http://gas.server.example/rooodad/hjq_getCode";
    }


    public GasQRCodeNet(String userId, int isRepeat) {
        this.mUserId = userId;
        this.isRepeat = isRepeat;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", mUserId);
            jsonObject.put("isRepeat", isRepeat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, final Exception ex) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7008);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            JSONObject object = new JSONObject(response.body().string());
            String rc = object.optString("rc");
            BaseEvent baseEvent = new BaseEvent();
            if (rc.equals("0")) {
                String carInfo = object.optString("xxwsbz");
                // An xxwsbz of "0" blocks the code even when rc is "0". A missing or empty xxwsbz
                // lets it through.
                if (TextUtils.isEmpty(carInfo) || !carInfo.equals("0")) {
                    // Gson maps the text of the already parsed object, so the entity sees the same
                    // fields that were checked above.
                    GasQRCodeEntity entity = new Gson().fromJson(object.toString(), GasQRCodeEntity.class);
                    baseEvent.setObject(entity);
                    // Echoing isRepeat as text lets subscribers tell a repeated request from a
                    // first one.
                    baseEvent.setTag(String.valueOf(isRepeat));
                    baseEvent.setEventId(7007);
                } else {
                    baseEvent.setEventId(7008);
                    baseEvent.setMsg("xxwsbz");
                }
            } else {
                baseEvent.setEventId(7008);
                String carInfo = object.optString("xxwsbz");
                if (TextUtils.isEmpty(carInfo) || !carInfo.equals("0")) {
                    // Example: rc "3" with xxwsbz "1" posts 7008 with message "3", while rc "3"
                    // with xxwsbz "0" posts 7008 with message "xxwsbz", so subscribers can check
                    // for that marker before reading the message as a code.
                    baseEvent.setMsg(rc);
                } else {
                    baseEvent.setMsg("xxwsbz");
                }
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
