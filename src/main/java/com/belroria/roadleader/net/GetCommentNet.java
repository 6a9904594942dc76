/*
 * Requests one page of comments for the given mid, type, lastid and limit, and uses Gson to map a
 * zero result into a CommentsEntity. The entity is posted as 10241, tagged with the lastid that
 * was sent. Non-zero results, parse errors and transport failures all post 10242 with no payload.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CommentsEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentNet extends BaseProtocol {
    private String TAG = GetCommentNet.class.getSimpleName();
    private String userid;
    private String mid;
    private String lastid;
    private int limit;
    private int type;

    public GetCommentNet(String userid, String mid, String lastid, int limit, int type) {
        this.userid = userid;
        this.mid = mid;
        this.lastid = lastid;
        this.limit = limit;
        this.type = type;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "token");
            jsonObject.put("userid", userid);
            jsonObject.put("mid", mid);
            // lastid is sent as a string here. GetCommentProtocol sends an int under the same key.
            jsonObject.put("lastid", lastid);
            jsonObject.put("limit", limit);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwhb04";
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String json = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + json);
            JSONObject resJson = new JSONObject(json);
            // A body with no result field reads as 0 and is treated as success.
            int result = resJson.optInt("result");
            if (result == 0) {
                Gson gson = new Gson();
                // The response object is serialized again and bound to CommentsEntity, including
                // the result field. Gson skips JSON fields that have no matching member.
                CommentsEntity commentsEntity = gson.fromJson(resJson.toString(), CommentsEntity.class);
                baseEvent.setObject(commentsEntity);
                // The tag lets a receiver match the page to the lastid it asked for.
                baseEvent.setTag(lastid);
                baseEvent.setEventId(10241);
            } else {
                baseEvent.setEventId(10242);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10242);
            EventBus.getDefault().post(baseEvent);
        }
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // Logged at debug level only; the posted event carries no message.
        LogUtils.d(TAG, "response: " + response + "e: " + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10242);
        EventBus.getDefault().post(baseEvent);
    }
}
