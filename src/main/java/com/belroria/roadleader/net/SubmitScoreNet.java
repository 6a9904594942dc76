/*
 * Submits a score of a given type and content for the item mid on behalf of a user, and reports
 * the outcome on the EventBus. The four constructor values go out as one JSON object. A reply with
 * result 0 is parsed by Gson into a SubmitScoreEntity and posted as 42015. A non-zero result, a
 * failed request or any parsing exception posts 42016 with no payload.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.SubmitScoreEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交评分
 *
 */

public class SubmitScoreNet extends BaseProtocol {

    private static final String TAG = "SubmitScoreNet";

    private String userid;

    private int mid, type;

    private String content;

    public SubmitScoreNet(String userid, int mid, int type, String content) {
        this.userid = userid;
        this.mid = mid;
        this.type = type;
        this.content = content;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("mid", mid);
            jsonObject.put("type", type);
            jsonObject.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }


    @Override
    String getUrl() {
        return getHost() + "lw4507";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(42016);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        // Created before the try so the catch can reuse it for the failure event.
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            // optInt yields 0 for a missing result, which counts as success here.
            int result = resJson.optInt("result");
            if (result == 0) {//成功
                Gson gson = new Gson();
                // The whole top-level reply object is mapped, so SubmitScoreEntity fields are read
                // from the top level of the response.
                SubmitScoreEntity submitScoreEntity= gson.fromJson(resJson.toString(), SubmitScoreEntity.class);

                baseEvent.setObject(submitScoreEntity);
                baseEvent.setEventId(42015);
            } else {
                baseEvent.setEventId(42016);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(42016);
            EventBus.getDefault().post(baseEvent);
        }
    }

}
