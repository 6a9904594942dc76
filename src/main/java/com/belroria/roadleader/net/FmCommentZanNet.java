/*
 * Sends type for the message msgid on behalf of userid and reports the reply over EventBus.
 * isInnerComment never reaches the request body; it only picks the success id, 8135 when true and
 * 8125 otherwise. Both success ids carry msgid as tag and the parsed FmInfoEntity as object. Every
 * failure posts 8126 whatever the flag is.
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

public class FmCommentZanNet extends BaseProtocol {

    private String userid;
    private String msgid;
    private int type;
    private String token;
    private boolean isInnerComment;

    @Override
    String getUrl() {
        return "http://api.example:8080/fm_lw_4005";
    }

    /**
     * Leaves isInnerComment false, so a success is reported as 8125.
     */
    public FmCommentZanNet(String userid, String msgid, int type) {
        this.userid = userid;
        this.msgid = msgid;
        this.type = type;

    }

    /**
     * Same request as the three-argument form. Passing true only changes the success event to
     * 8135.
     */
    public FmCommentZanNet(String userid, String msgid, int type,boolean isInnerComment) {
        this.userid = userid;
        this.msgid = msgid;
        this.type = type;
        this.isInnerComment = isInnerComment;

    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "FM_COMMENT_ZAN_TOKEN");
            jsonObject.put("type", type);
            jsonObject.put("userid", userid);
            jsonObject.put("msgid", msgid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent event = new BaseEvent();
        event.setEventId(8126);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String result = response.body().string();
            Gson gson = new Gson();
            FmInfoEntity entity = gson.fromJson(result, FmInfoEntity.class);
            BaseEvent event = new BaseEvent();
            if(isInnerComment){
                event.setEventId(8135);
            }else {
                event.setEventId(8125);
            }
            // The msgid tag lets a subscriber update the matching message. Failure events do not
            // set it.
            event.setTag(msgid);
            event.setObject(entity);
            EventBus.getDefault().post(event);
        } catch (IOException | JsonParseException e) {
            BaseEvent event = new BaseEvent();
            event.setEventId(8126);
            EventBus.getDefault().post(event);
        }
    }
}
