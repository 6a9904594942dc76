/*
 * Queries the customer record behind a scanned QR code. userId is the querying user, and gasUserId
 * and qrCode are sent as yhuserid and ewmbh. The reply text is parsed as JSON to read rc and is
 * mapped to GasUserInfoEntity with Gson on both branches. rc "0" posts event 7041 carrying the
 * entity. Other rc values post 7042 with the entity's des text as the message. Transport, read and
 * JSON errors post 7042 with no message.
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
 * 加气客户信息查询
 */
public class GasUserInfoNet extends BaseProtocol {

    private String userId;
    private String gasUserId;
    private String qrCode;

    @Override
    String getUrl() {
        return "http://gas.server.example/rooodad/hjqyfk_getUser";
    }


    public GasUserInfoNet(String userId, String gasUserId, String qrCode) {
        this.userId = userId;
        this.gasUserId = gasUserId;
        this.qrCode = qrCode;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid",userId);
            jsonObject.put("yhuserid",gasUserId);
            jsonObject.put("ewmbh",qrCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, final Exception ex) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7042);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String json = response.body().string();
            JSONObject object = new JSONObject(json);
            String rc = object.optString("rc");
            BaseEvent baseEvent = new BaseEvent();
            if (rc.equals("0")) {
                GasUserInfoEntity entity = new Gson().fromJson(json, GasUserInfoEntity.class);
                baseEvent.setObject(entity);
                baseEvent.setEventId(7041);
            } else {
                // On failure the reply is still mapped so that getDes can supply a readable
                // message. The null check keeps the event from going out with a failed call if
                // Gson yields no object.
                GasUserInfoEntity entity = new Gson().fromJson(json, GasUserInfoEntity.class);
                baseEvent.setEventId(7042);
                if (entity != null) {
                    baseEvent.setMsg(entity.getDes());
                }
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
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
