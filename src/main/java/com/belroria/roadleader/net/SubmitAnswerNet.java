/*
 * Submits a user's answers to the test identified by mid, together with the chosen analysis, and
 * posts the server's reply as an EventBus event. getRequestBody expands the flat questions list
 * into question/option pairs. onReqSuccess parses the reply with Gson into a SubmitAnswerEntity
 * and posts 42013 tagged with mid. A failed request, a non-zero result or any exception posts
 * 42014.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.SubmitAnswerEntity;
import com.belroria.roadleader.entity.TestDetailEntity;
import com.belroria.roadleader.utils.LogUtils;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交问答结果，并获取文案分析
 *
 */

public class SubmitAnswerNet extends BaseProtocol {

    private static final String TAG = "SubmitAnswerNet";

    private String userid;

    private int mid;

    /**
     * Each pair is read as get(i) and get(i+1), so the list must hold an even number of entries.
     */
    private List/**q_id,o_id,q_id,o_id....**/ questions;
    private TestDetailEntity.Analysis analysis;

    public SubmitAnswerNet(String userid, int mid, List questions, TestDetailEntity.Analysis analysis) {
        this.userid = userid;
        this.mid = mid;
        this.questions = questions;
        this.analysis = analysis;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("mid", mid);

            final JSONArray arrayQ = new JSONArray();
            // Steps by two to pair entries, e.g. [3, 7, 5, 9] becomes
            // [{q_id:3,o_id:7},{q_id:5,o_id:9}].
            for (int i = 0; i < this.questions.size(); i += 2) {
                JSONObject q = new JSONObject();
                q.put("q_id", questions.get(i));
                q.put("o_id", questions.get(i+1));
                arrayQ.put(q);
            }
            jsonObject.put("questions", arrayQ);

            final JSONObject analysisJson = new JSONObject();
            analysisJson.put("a_id", analysis.getA_id());
            // The analysis score is sent under the key ext, not score.
            analysisJson.put("ext", analysis.getScore());
            jsonObject.put("analysis", analysisJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }


    @Override
    String getUrl() {
        return getHost() + "lw4506";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(42014);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            // optInt returns 0 when result is absent, so a reply without that key is treated as
            // success.
            int result = resJson.optInt("result");
            if (result == 0) {//成功
                Gson gson = new Gson();
                SubmitAnswerEntity submitAnswerEntity= gson.fromJson(resJson.toString(), SubmitAnswerEntity.class);

                // mid is carried as the tag so a subscriber can tell which test this reply belongs
                // to.
                baseEvent.setTag(String.valueOf(mid));
                baseEvent.setObject(submitAnswerEntity);
                baseEvent.setEventId(42013);
            } else {
                baseEvent.setEventId(42014);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(42014);
            EventBus.getDefault().post(baseEvent);
        }
    }

}
