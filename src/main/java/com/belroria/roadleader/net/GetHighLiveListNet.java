/*
 * Fetches a list from the lwzhgs02 endpoint for a user, a gps string and a province, and delivers
 * it through the EventBus. The request body carries userid, gps and prov as given, plus a token
 * entry. When the result field is 0, the success hook maps the reply onto HighLiveListEntity with
 * Gson and posts it with id 10221. A nonzero result, any exception while reading or parsing, and a
 * failed request each post id 10222 without an object.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighLiveListEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHighLiveListNet extends BaseProtocol {
    private String TAG = GetHighLiveListNet.class.getSimpleName();
    private String userid;
    private String gps;
    private String prov;

    public GetHighLiveListNet(String userid, String gps, String prov) {
        this.userid = userid;
        this.gps = gps;
        this.prov = prov;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("gps", gps);
            jsonObject.put("prov", prov);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwzhgs02";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10222);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String result = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + result);
            JSONObject resJson = new JSONObject(result);
            int res = resJson.optInt("result");
            if (res == 0) { // 成功
                // Gson maps the full reply text, so HighLiveListEntity's fields are matched
                // against the top-level keys of the reply, and any keys it does not declare are
                // ignored.
                Gson gson = new Gson();
                HighLiveListEntity entity = gson.fromJson(result, HighLiveListEntity.class);
                baseEvent.setObject(entity);
                baseEvent.setEventId(10221);
            } else {
                baseEvent.setEventId(10222);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10222);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
