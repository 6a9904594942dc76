/*
 * Requests speech audio for a route's road text and hands the result back through EventBus. The
 * URL carries naviRouteBean.roadInfo as the tex query, and the success hook stores the returned
 * audio string into that same bean before posting it. Each outcome becomes one BaseEvent: 10191
 * marks every failure path, and isPlayNow picks between two success ids.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.NaviRouteBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class TextToSpeechProtocol extends BaseProtocol {
    private NaviRouteBean naviRouteBean;
    private boolean isPlayNow;
    public TextToSpeechProtocol(NaviRouteBean naviRouteBean, boolean isPlayNow) {
        this.naviRouteBean = naviRouteBean;
        this.isPlayNow = isPlayNow;
    }

    @Override
    String getUrl() {
        return "http://api.roadapp.example:8080/lwtt18?tex=" + naviRouteBean.roadInfo;
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10191);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String res = response.body().string();
            LogUtils.d("BaseProtocol", "onReqSuccess: " + res );
            JSONObject resJson = new JSONObject(res);
            // optInt yields 0 when code is missing or not numeric, so a reply without code is
            // treated as success.
            if (resJson.optInt("code") == 0) {
                String audio = resJson.optString("audio");
                // The caller's bean is modified in place, and that same instance travels as the
                // event object.
                naviRouteBean.audio = audio;
                if (isPlayNow) {
                    baseEvent.setEventId(10192);
                } else {
                    baseEvent.setEventId(10190);
                }
                baseEvent.setObject(naviRouteBean);
            } else {
                baseEvent.setEventId(10191);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10191);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
