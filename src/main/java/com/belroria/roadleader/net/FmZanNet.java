/*
 * Posts an action of the given type for one fmid on behalf of userid and publishes the reply over
 * EventBus. getRequestBody builds the JSON payload, and getUrl returns a fixed endpoint. A
 * readable reply is mapped to FmInfoEntity and posted as event 8127 with the entity attached, and
 * any failure posts 8128 with no payload.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.FmInfoEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FmZanNet extends BaseProtocol {

    private String fmid;
    private int type;
    private String userid;
    private String token;

    @Override
    String getUrl() {
        return "http://api.server.example:8080/fm_lw_4009";
    }

    public FmZanNet(String userid, String fmid, int type) {
        this.userid = userid;
        this.fmid = fmid;
        this.type = type;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "YOUR_ZAN_TOKEN");
            jsonObject.put("userid", userid);
            jsonObject.put("fmid",fmid);
            jsonObject.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8128);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {

        try {
            String resultJson = response.body().string();
            // The whole body is mapped without checking any result code, so a rejected request
            // still arrives as 8127 carrying whatever fields Gson could fill.
            FmInfoEntity entity = new Gson().fromJson(resultJson, FmInfoEntity.class);
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8127);
            baseEvent.setObject(entity);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8128);
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            onReqFailure(response, e);
        }

    }

}
