/*
 * Asks the server about the relation between the current user and each user in the message list.
 * The reply is mapped by Gson onto MessageListRelationBean and posted as the object of event 8171.
 * A failed request, an unreadable body or a reply that maps to nothing posts 8172 with no object.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.MessageListRelationBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息页关系链接口
 */
public class MessageListRelationNet extends BaseProtocol {

    //用户ID
    private String userid;
    //用户列表
    private String[] uids;

    public MessageListRelationNet(String userid,String[] uids) {
        this.userid = userid;
        this.uids = uids;
    }

    @Override
    String getUrl() {
        return "http://api.roadapp.example:8080/lw4212";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            JSONArray ulist = new JSONArray();
            // Ids go into ulist in array order; an empty array sends an empty ulist.
            for (String uid : uids) {
                ulist.put(uid);
            }
            jsonObject.put("ulist", ulist);

            // Logged before the body is returned, so the full JSON, including userid, is written
            // to the log.
            LogUtils.d("BaseProtocol", "jsonObject.toString()=" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8172);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String json = response.body().string();
            Gson gson = new Gson();
            MessageListRelationBean relationBean = gson.fromJson(json, MessageListRelationBean.class);
            BaseEvent baseEvent = new BaseEvent();
            // Gson returns null for an empty body, and that case is reported as 8172 rather than
            // as an empty result.
            if (relationBean != null) {
                baseEvent.setObject(relationBean);
                baseEvent.setEventId(8171);
            } else {
                baseEvent.setEventId(8172);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8172);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
