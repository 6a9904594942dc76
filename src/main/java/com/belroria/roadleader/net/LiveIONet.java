/*
 * Calls a caller-supplied URL and answers with event 7048 on every path. The HTTP status code is
 * attached as the event object whenever a response exists, so subscribers tell success from
 * failure by that code alone. The body is read only for logging.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class LiveIONet extends BaseProtocol {

    private String TAG = LiveIONet.class.getSimpleName();
    private String url;
    public LiveIONet(String url) {
        this.url=url;
    }

    @Override
    String getUrl() {

        return url;
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure response=" + response + ";e=" + e);
        BaseEvent baseEvent = new BaseEvent();
        // Failures can arrive with no response; the event then has no object, and subscribers must
        // allow for a null.
        if(response!=null) {
           baseEvent.setObject(response.code());
        }
        baseEvent.setEventId(7048);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String body = response.body().string();

            String message = response != null ? "Code:" + response.code() + ",Message:" + response.message() + ",Response body:" + body : "Request Error!";
            LogUtils.d(TAG, message);
            BaseEvent baseEvent = new BaseEvent();
            if(response!=null) {
                baseEvent.setObject(response.code());
            }
            baseEvent.setEventId(7048);
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // A failed body read still reports the status code that was already received.
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            if(response!=null) {
                baseEvent.setObject(response.code());
            }
            baseEvent.setEventId(7048);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
