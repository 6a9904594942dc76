/*
 * Requests one item for an hc_code from the lwzhgs05 endpoint and hands the reply to subscribers
 * over the EventBus. getRequestBody wraps hc_code in a JSON object. onReqSuccess checks the
 * numeric result field before Gson maps the whole reply text onto HighLiveItemEntity, which is
 * posted as the event object with id 10227. Every other outcome, whether a nonzero result, a parse
 * error or a failed request, posts id 10228 with no object.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighLiveItemEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHighLiveItemNet extends BaseProtocol {
    private String TAG = GetHighLiveItemNet.class.getSimpleName();
    private String hc_code;
    private int prov_id;

    public GetHighLiveItemNet(String hc_code) {
        this.hc_code = hc_code;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hc_code", hc_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwzhgs05";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10228);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            // string() consumes the body, so the text is kept in result and parsed twice below:
            // once by org.json for the status and once by Gson for the entity.
            String result = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + result);
            JSONObject resJson = new JSONObject(result);
            int res = resJson.optInt("result");
            if (res == 0) { // 成功
                Gson gson = new Gson();
                HighLiveItemEntity entity = gson.fromJson(result, HighLiveItemEntity.class);
                baseEvent.setObject(entity);
                baseEvent.setEventId(10227);
            } else {
                baseEvent.setEventId(10228);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10228);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
