/*
 * Sends a user id to the lwhb13 endpoint and passes the reply to subscribers as a BaseEvent. The
 * body holds userid alone. On a result of 0, onReqSuccess lets Gson fill an
 * IssueRedEnvelopesEntity from the reply and posts it with id 10229. A nonzero result, an
 * exception during reading or parsing, or a failed request posts id 10230 with no object.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.IssueRedEnvelopesEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetIssueRedEnvelopesNet extends BaseProtocol {
    private String TAG = GetIssueRedEnvelopesNet.class.getSimpleName();
    private String userid;

    public GetIssueRedEnvelopesNet(String userid) {
        this.userid = userid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwhb13";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10230);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        // The event is created before the try so the catch block can reuse it. setObject runs only
        // after fromJson returns, so if Gson throws, the event goes out carrying only id 10230.
        BaseEvent baseEvent = new BaseEvent();
        try {
            String result = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + result);
            JSONObject resJson = new JSONObject(result);
            int res = resJson.optInt("result");
            if (res == 0) { // 成功
                Gson gson = new Gson();
                IssueRedEnvelopesEntity entity = gson.fromJson(result, IssueRedEnvelopesEntity.class);
                baseEvent.setObject(entity);
                baseEvent.setEventId(10229);
            } else {
                baseEvent.setEventId(10230);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10230);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
