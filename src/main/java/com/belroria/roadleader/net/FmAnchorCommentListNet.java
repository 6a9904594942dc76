/*
 * Requests a page of comments for aid and delivers it over EventBus as a
 * FmAnchorCommentListEntity. The constructor holds the paging inputs. getRequestBody sends the
 * limit with exactly one cursor, and onReqSuccess patches empty-object lists before Gson parses
 * the reply. Success posts 8121 with the entity, while a failed request or a read or parse error
 * posts 8122.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.FmAnchorCommentListEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FmAnchorCommentListNet extends BaseProtocol {

    private String userid;
    private String aid;
    private int limit;
    private int minid;
    private int maxid;

    @Override
    String getUrl() {
        return "http://api.example:8080/fm_lw_4002";
    }

    public FmAnchorCommentListNet(String userid,String aid,int limit,int minid, int maxid) {
        this.userid = userid;
        this.aid = aid;
        this.limit = limit;
        this.minid = minid;
        this.maxid = maxid;

    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("aid", aid);
            jsonObject.put("limit", limit);
            // Only one cursor is sent: a positive minid wins, and otherwise maxid goes out even
            // when it is 0. Example: minid 0 and maxid 57 send "maxid":57; minid 12 sends
            // "minid":12 and drops maxid.
            if(minid > 0){
                jsonObject.put("minid", minid);
            }else{
                jsonObject.put("maxid", maxid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent event = new BaseEvent();
        event.setEventId(8122);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String result = response.body().string();
            // An empty list can arrive as {}, which Gson cannot read into an array field, so it is
            // rewritten to []. The match is literal: "list": {} with a space is left alone, and
            // every occurrence in the body is replaced, nested ones included.
            result = result.replace("\"list\":{}", "\"list\":[]");
            result = result.replace("\"preLy\":{}", "\"preLy\":[]");
            Gson gson = new Gson();
            FmAnchorCommentListEntity entity = gson.fromJson(result, FmAnchorCommentListEntity.class);
            BaseEvent event = new BaseEvent();
            event.setEventId(8121);
            event.setObject(entity);
            EventBus.getDefault().post(event);
        } catch (IOException | JsonParseException e) {
            BaseEvent event = new BaseEvent();
            event.setEventId(8122);
            EventBus.getDefault().post(event);
        }
    }
}
