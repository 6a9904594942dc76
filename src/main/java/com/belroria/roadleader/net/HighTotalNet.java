/*
 * Fetches statistics for one road code from luba_gslk_stat and reports them through the default
 * EventBus. The request body is just {"rc": roadCode}. On success the whole reply object is handed
 * to HighTotalEvent and posted with id 7032. A transport failure, or any exception while reading
 * or parsing, posts 7033 with no payload.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.HighTotalEvent;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HighTotalNet extends BaseProtocol {
    private String TAG = HighTotalNet.class.getSimpleName();
    private String roadCode;

    public HighTotalNet(String roadCode){
        this.roadCode=roadCode;
    }
    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rc", roadCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "luba_gslk_stat";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7033);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            // The body is read once into a string here, and both the log line and the parser use
            // that copy. An OkHttp response body can only be consumed once.
            String resultJsonStr = response.body().string();
            if (response != null) {
                LogUtils.d(TAG, "Code:" + response.code() + ",Message:" + response.message() + "," + "Response body:" + resultJsonStr);
            } else {
                LogUtils.d(TAG, "Request Error!");
            }
            JSONObject jsonObject = new JSONObject(resultJsonStr);
            BaseEvent baseEvent = new BaseEvent();
            // No result code is checked before HighTotalEvent is built, so any well-formed JSON
            // reply is posted as 7032. Only an exception leads to 7033.
            HighTotalEvent highTotal = new HighTotalEvent(jsonObject);
            baseEvent.setObject(highTotal);
            baseEvent.setEventId(7032);
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7033);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
