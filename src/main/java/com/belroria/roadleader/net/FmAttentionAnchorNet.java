/*
 * Sends zbid, userid and a type value in one JSON request and reports the reply over EventBus.
 * getRequestBody copies the constructor's values into the body. onReqSuccess parses the reply as
 * FmInfoEntity and posts 8119 tagged with zbid. A failed request, an unreadable body or JSON that
 * Gson rejects posts 8120 with no tag or payload.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.FmInfoEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FmAttentionAnchorNet extends BaseProtocol{

    private String zbid;
    private String userid;
    private int type;

    @Override
    String getUrl() {
        return "http://api.example:8080/fm_lw_4003";
    }

    public FmAttentionAnchorNet(String zbid, String userid,int type) {
        this.zbid = zbid;
        this.userid = userid;
        this.type = type;

    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("zbid",zbid);
            jsonObject.put("userid",userid);
            jsonObject.put("token","FM_ATTENTION_TOKEN");
            // type is passed through unchanged; nothing here checks its range.
            jsonObject.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent event = new BaseEvent();
        event.setEventId(8120);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String result = response.body().string();
            Gson gson = new Gson();
            FmInfoEntity entity = gson.fromJson(result, FmInfoEntity.class);
            BaseEvent event = new BaseEvent();
            event.setEventId(8119);
            // The zbid tag lets a subscriber match the reply to the request it made.
            event.setTag(zbid);
            event.setObject(entity);
            EventBus.getDefault().post(event);
        } catch (IOException | JsonParseException e) {
            BaseEvent event = new BaseEvent();
            event.setEventId(8120);
            EventBus.getDefault().post(event);
        }
    }
}
