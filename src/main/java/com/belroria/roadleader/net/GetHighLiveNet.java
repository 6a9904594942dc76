/*
 * Asks the lwzhgs04 endpoint for data on one province id and publishes the result as a BaseEvent.
 * The body holds only prov_id, as a JSON number. The success hook treats a result of 0 as success,
 * converts the reply into a HighLiveEntity with Gson and posts it with id 10225. A nonzero result,
 * an exception during reading or parsing, or a failed request posts id 10226 with no object.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighLiveEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHighLiveNet extends BaseProtocol {
    private String TAG = GetHighLiveNet.class.getSimpleName();
    private int prov_id;

    public GetHighLiveNet(int prov_id) {
        this.prov_id = prov_id;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // put(String, int) stores a number, so a prov_id of 0 is still sent as "prov_id":0
            // rather than being left out.
            jsonObject.put("prov_id", prov_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwzhgs04";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10226);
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
                Gson gson = new Gson();
                HighLiveEntity entity = gson.fromJson(result, HighLiveEntity.class);
                baseEvent.setObject(entity);
                baseEvent.setEventId(10225);
            } else {
                baseEvent.setEventId(10226);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10226);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
