/*
 * Fetches the detail of one item, chosen by mid, for a user, from the lw4503 path under getHost().
 * The reply is turned into a TestDetailEntity and broadcast on the default EventBus. Result 0
 * posts 45003 with the entity. A failed request, a nonzero result or any exception in reading or
 * parsing posts 45004 with nothing attached.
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

public class GetSkipTestDetailNet extends BaseProtocol {
    private String TAG = GetSkipTestDetailNet.class.getSimpleName();
    /**
     * Both fields are set once in the constructor; mid also stamps the entity built from the
     * reply.
     */
    private String userid;
    private int mid;

    public GetSkipTestDetailNet(String userid, int mid) {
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
        return getHost() + "lw4503";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "response: " + response + "e: " + e);
        BaseEvent baseEvent = new BaseEvent();
        // No object is attached, so the id alone tells subscribers the request failed.
        baseEvent.setEventId(45004);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            // A reply lacking "result" reads as 0 and takes the success branch.
            int result = resJson.optInt("result");
            if (result == 0) {
                Gson gson = new Gson();
                TestDetailEntity testDetailEntity = gson.fromJson(resJson.toString(), TestDetailEntity.class);
                // The requested mid replaces any mid Gson read from the reply. Type 2 tags the
                // entity as coming from this request, unlike the 1 set by GetScoreTestDetailNet.
                testDetailEntity.setMid(mid);
                testDetailEntity.setType(2);
                baseEvent.setObject(testDetailEntity);
                baseEvent.setEventId(45003);
            } else {
                baseEvent.setEventId(45004);
            }
            // A single post serves both branches; only the event id and object differ.
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(45004);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
