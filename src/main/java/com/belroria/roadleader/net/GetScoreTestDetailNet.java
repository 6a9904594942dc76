/*
 * Fetches the detail of one item, chosen by mid, for a user, and turns the reply into a
 * TestDetailEntity posted on the default EventBus. The request is a JSON object with mid and
 * userid sent to the lw4504 path under getHost(). A reply with result 0 posts event 45001 carrying
 * the entity. A failed request, a nonzero result or any exception while reading or parsing posts
 * 45002 with no object attached.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.TestDetailEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetScoreTestDetailNet extends BaseProtocol {
    private String TAG = GetScoreTestDetailNet.class.getSimpleName();
    /**
     * userid and mid are fixed at construction; mid is used twice, in the request and again to
     * stamp the parsed entity.
     */
    private String userid;
    private int mid;

    public GetScoreTestDetailNet(String userid, int mid) {
        this.userid = userid;
        this.mid = mid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mid", mid);
            jsonObject.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lw4504";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "response: " + response + "e: " + e);
        // Failure events carry no object, so subscribers learn only the id 45002.
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(45002);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            // optInt gives 0 when "result" is absent, so a reply without that key counts as
            // success.
            int result = resJson.optInt("result");
            if (result == 0) {
                Gson gson = new Gson();
                // The whole top-level reply, result included, goes to Gson, so the entity is
                // filled from the reply's own keys.
                TestDetailEntity testDetailEntity = gson.fromJson(resJson.toString(), TestDetailEntity.class);
                // The requested mid overwrites any mid from the reply, and type 1 marks the entity
                // as coming from this request; GetSkipTestDetailNet uses 2.
                testDetailEntity.setMid(mid);
                testDetailEntity.setType(1);
                baseEvent.setObject(testDetailEntity);
                baseEvent.setEventId(45001);
            } else {
                baseEvent.setEventId(45002);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(45002);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
