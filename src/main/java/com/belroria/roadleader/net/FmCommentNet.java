/*
 * Submits the text c from userid, together with the userName and userHead values, toward toid with
 * a type value, then reports the reply on EventBus. The constructor's fields go straight into the
 * JSON body. The reply is parsed as FmInfoEntity and posted under 8123. A failed request, an
 * unreadable body or JSON that Gson rejects posts 8124 with no payload.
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

public class FmCommentNet extends BaseProtocol{

    private String userid;
    private int type;
    private String toid;
    private String userName;
    private String userHead;
    private String c;
    private String token;

    @Override
    String getUrl() {
        return "http://api.example:8080/fm_lw_4004";
    }

    public FmCommentNet(String userid, int type,String toid,String userName,String userHead,String c) {
        this.userid = userid;
        this.type = type;
        this.toid = toid;
        this.userName = userName;
        this.userHead = userHead;
        this.c = c;

    }

    /**
     * Each value is put as given. In org.json, putting a null String removes that key, so a null
     * constructor argument is omitted from the body rather than sent as null.
     */
    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "FM_COMMENT_TOKEN");
            jsonObject.put("userid", userid);
            jsonObject.put("type", type);
            jsonObject.put("toid",toid);
            jsonObject.put("userName",userName);
            jsonObject.put("userHead",userHead);
            jsonObject.put("c",c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent event = new BaseEvent();
        event.setEventId(8124);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String result = response.body().string();
            Gson gson = new Gson();
            FmInfoEntity entity = gson.fromJson(result, FmInfoEntity.class);
            BaseEvent event = new BaseEvent();
            event.setEventId(8123);
            // The entity is posted whatever its contents say. Only read and parse failures become
            // 8124, so subscribers must check the entity for a server-side refusal.
            event.setObject(entity);
            EventBus.getDefault().post(event);
        } catch (IOException | JsonParseException e) {
            BaseEvent event = new BaseEvent();
            event.setEventId(8124);
            EventBus.getDefault().post(event);
        }
    }
}
