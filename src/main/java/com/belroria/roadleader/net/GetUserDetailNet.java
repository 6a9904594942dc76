/*
 * Fetches one user's profile from the lw4204 path under getHost(), sending userid and a fixed
 * token. A reply with result 0 is parsed by Gson into a UserInfoEntity. The requested userid is
 * stamped on it as uid, and it is posted as event 42001 with the same userid as tag. A failed
 * request, a nonzero result or any exception posts 42002 with no object or tag.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.UserInfoEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDetailNet extends BaseProtocol {

    private String TAG = GetUserDetailNet.class.getSimpleName();

    /**
     * Used both as the request key and, after parsing, as the entity uid and event tag.
     */
    private String userid;

    public GetUserDetailNet(String userid) {
        this.userid = userid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "personal");
            jsonObject.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lw4204";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "response: " + response + "e: " + e);
        BaseEvent baseEvent = new BaseEvent();
        // Carries neither object nor tag, so a failure cannot be matched to the requested userid.
        baseEvent.setEventId(42002);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            // A reply without "result" reads as 0 and counts as success.
            int result = resJson.optInt("result");
            if (result == 0) {
                Gson gson = new Gson();
                UserInfoEntity userInfoEntity = gson.fromJson(resJson.toString(), UserInfoEntity.class);
                // Sets the uid from the request rather than trusting the reply, so the entity
                // always matches the userid asked for.
                userInfoEntity.setUid(userid);
                baseEvent.setObject(userInfoEntity);
                // Setting the tag lets subscribers tell apart replies for different users when
                // several requests are in flight.
                baseEvent.setTag(userid);
                baseEvent.setEventId(42001);
            } else {
                baseEvent.setEventId(42002);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(42002);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
