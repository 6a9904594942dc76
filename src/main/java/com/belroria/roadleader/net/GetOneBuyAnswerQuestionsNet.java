/*
 * Fetches the questions for a one-buy quick-answer round identified by aid and posts them on the
 * default EventBus. The user id, a token and the aid are sent as JSON to getHost plus "lwae24".
 * Success posts id 10331 with a OneBuyAnswerQuestionsEntity mapped by Gson from the raw reply. A
 * non-zero result posts 10332 with the server's message. A transport or parsing failure also posts
 * 10332, but with no message at all.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OneBuyAnswerQuestionsEntity;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一元购抢答,获取题目
 */
public class GetOneBuyAnswerQuestionsNet extends BaseProtocol {

    private static final String TAG = GetOneBuyAnswerQuestionsNet.class.getSimpleName();

    private String userid;
    private String aid;

    public GetOneBuyAnswerQuestionsNet(String userid, String aid) {

        this.userid = userid;
        this.aid = aid;

    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            // aid is a String here, so it is sent as a JSON string rather than a number.
            jsonObject.put("aid", aid);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae24";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10332);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String result = response.body().string();
            Log.d(TAG, "onReqSuccess: " + result);
            JSONObject resJson = new JSONObject(result);
            // A reply lacking "result" reads as 0 and is handled as a successful question fetch.
            int resultCode = resJson.optInt("result");

            if (0 == resultCode) {
                OneBuyAnswerQuestionsEntity answerQuestions = new Gson().fromJson(result, OneBuyAnswerQuestionsEntity.class);
                baseEvent.setObject(answerQuestions);
                baseEvent.setEventId(10331);
            } else {
                // optString without a fallback gives an empty string when "msg" is missing, so the
                // event message may be empty but not null from this branch.
                String msg = resJson.optString("msg");
                baseEvent.setEventId(10332);
                baseEvent.setMsg(msg);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the non-zero-result branch, this path sets no message.
            baseEvent.setEventId(10332);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
