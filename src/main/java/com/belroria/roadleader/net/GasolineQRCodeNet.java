/*
 * Requests a QR code for a user and turns the reply into one BaseEvent on EventBus: 7007 carrying
 * a GasQRCodeEntity, or 7008 with a reason in msg. The flag xxwsbz overrides rc: when it equals
 * "0" the result is 7008 with msg "xxwsbz", whatever rc says. The constructor's isRepeat is sent
 * to the server and is also echoed on the success event as its tag, so a subscriber can match the
 * code to the request.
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
 * 加油--获取二维码
 */
public class GasolineQRCodeNet extends BaseProtocol {

    private String mUserId;
    private int isRepeat;

    /**
     * @param isRepeat 是否重复生成QRcode
     */
    public GasolineQRCodeNet(String userId, int isRepeat) {
        mUserId = userId;
        this.isRepeat = isRepeat;
    }

    @Override
    String getUrl() {
        return "http://api.fuel-partner.example/rooodad/hjy_getCode";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", mUserId);
            // isRepeat is written as a JSON number, not a string, e.g.
            // {"userid":"u1","isRepeat":1}.
            jsonObject.put("isRepeat", isRepeat);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7008);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String json = response.body().string();
            JSONObject jsonObject = new JSONObject(json);

            String rc = jsonObject.optString("rc");
            BaseEvent baseEvent = new BaseEvent();
            if (rc.equals("0")) {
                // Even when rc is "0", an xxwsbz of "0" sends the result to 7008 with the literal
                // "xxwsbz" in msg, so subscribers check msg to tell this case apart from a server
                // error.
                String carInfo = jsonObject.optString("xxwsbz");
                if (!TextUtils.isEmpty(carInfo) && carInfo.equals("0")) {
                    baseEvent.setEventId(7008);
                    baseEvent.setMsg("xxwsbz");
                } else {
                    // The whole reply, rc included, is mapped onto GasQRCodeEntity, and Gson
                    // ignores keys that the class does not declare.
                    GasQRCodeEntity qrCode = new Gson().fromJson(jsonObject.toString(), GasQRCodeEntity.class);
                    baseEvent.setObject(qrCode);
                    // For example, isRepeat 1 gives the tag "1".
                    baseEvent.setTag(String.valueOf(isRepeat));
                    baseEvent.setEventId(7007);
                }

            } else {
                baseEvent.setEventId(7008);

                // For a non-zero rc the msg is the raw rc text, e.g. rc "3" gives msg "3", unless
                // xxwsbz is "0".
                String carInfo = jsonObject.optString("xxwsbz");
                if (!TextUtils.isEmpty(carInfo) && carInfo.equals("0")) {
                    baseEvent.setMsg("xxwsbz");
                } else {
                    baseEvent.setMsg(rc);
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
