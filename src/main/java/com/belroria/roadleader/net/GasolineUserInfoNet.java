/*
 * Looks up the gas user behind a scanned QR code by sending the logged-in user id, the gas user id
 * and the code number, and answers with one BaseEvent on EventBus. When rc is "0" it posts 7041
 * carrying a GasUserInfoEntity. Every other outcome posts 7042, including a transport failure, a
 * read error or bad JSON. On a refusal the same entity class is parsed only to take its
 * description as the event message.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.GasUserInfoEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加油--根据二维码获取用户信息
 */
public class GasolineUserInfoNet extends BaseProtocol {

    private String userId;//登录用户id
    private String gasUserId;//优惠用户ID
    private String qrCode;//二维码编号

    @Override
    String getUrl() {
        return "http://api.fuel-partner.example/rooodad/hjy_getUser";
    }

    public GasolineUserInfoNet(String userId, String gasUserId, String qrCode) {
        this.userId = userId;
        this.gasUserId = gasUserId;
        this.qrCode = qrCode;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            // The field names differ from the wire keys: gasUserId goes out as yhuserid and qrCode
            // as ewmbh, the same keys the charge request sends.
            jsonObject.put("yhuserid", gasUserId);
            jsonObject.put("ewmbh", qrCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // No msg is set here, so a subscriber sees 7042 without a description.
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7042);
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
                // The entity is parsed from the original text json, so rc and the other reply
                // fields land in it wherever the class declares them.
                GasUserInfoEntity gasUserInfoEntity = new Gson().fromJson(json, GasUserInfoEntity.class);
                baseEvent.setObject(gasUserInfoEntity);
                baseEvent.setEventId(7041);

            } else {
                // Parsing the refusal with the same entity lets getDes supply the message; if Gson
                // returns null, the event goes out with no msg.
                GasUserInfoEntity gasUserInfoEntity = new Gson().fromJson(json, GasUserInfoEntity.class);
                baseEvent.setEventId(7042);
                if (gasUserInfoEntity != null) {
                    baseEvent.setMsg(gasUserInfoEntity.getDes());
                }
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            // Read and parse errors share 7042 with server refusals but never carry a msg.
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7042);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7042);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
