/*
 * Submits a one-buy quick-answer attempt and posts whether it won a place on the default EventBus.
 * All seven constructor values go into the JSON body sent to getHost plus "lwae25". The caller's
 * succ flag and the reply's "pos" both decide the outcome. Success, id 10339, needs result 0, succ
 * equal to "1" and a positive pos. It carries the pos as the event position and an AnswerResult
 * parsed from the raw reply. Every other case posts 10340 with no message.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.AnswerResult;
import com.belroria.roadleader.bean.eventbus.BaseEvent;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一元购抢答,题目提交
 */

public class GetOneBuyAnswerSubmissionNet extends BaseProtocol {

    private static final String TAG = GetOneBuyAnswerSubmissionNet.class.getSimpleName();

    private String userid;
    /**
     * All values except userid are final and are passed through to the server as the strings
     * given.
     */
    private final String sid;
    private final String ans;
    private final String sec;
    /**
     * Compared with "1" after the reply arrives. A null here makes equals throw, and the catch
     * then posts 10340.
     */
    private final String succ;
    private final String sign;
    private final String aid;

    public GetOneBuyAnswerSubmissionNet(String userid, String sid,
                                        String ans,
                                        String sec,
                                        String succ,
                                        String sign,
                                        String aid) {

        this.userid = userid;
        this.sid = sid;
        this.ans = ans;
        this.sec = sec;
        this.succ = succ;
        this.sign = sign;
        this.aid = aid;
    }


    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("sid", sid);
            jsonObject.put("ans", ans);
            jsonObject.put("aid", aid);
            jsonObject.put("sign", sign);
            jsonObject.put("succ", succ);
            jsonObject.put("sec", sec);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwae25";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10340);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String result = response.body().string();
            Log.d(TAG, "onReqSuccess: " + result);
            JSONObject resJson = new JSONObject(result);

            int resultCode = resJson.optInt("result");

            if (0 == resultCode) {
                // only a correct answer that got a positive position counts as success
                if (succ.equals("1") && resJson.optInt("pos", -1) > 0) {
                    // For example, with succ "1" a reply of {"result":0,"pos":3} gives position 3
                    // and id 10339. A pos of 0, or no pos at all (read as -1), gives 10340.
                    baseEvent.setPosition(resJson.optInt("pos", 100));
                    AnswerResult answerResult = new Gson().fromJson(result, AnswerResult.class);
                    baseEvent.setObject(answerResult);
                    baseEvent.setEventId(10339);
                } else {
                    baseEvent.setEventId(10340);
                }
            } else {
                // A non-zero result fails regardless of succ or pos.
                baseEvent.setEventId(10340);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10340);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
