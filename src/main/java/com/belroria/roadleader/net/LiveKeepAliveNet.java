/*
 * Sends a keep-alive for one room id. It reports 8161 when a response comes back and 8162 when the
 * request fails. The reply body is never read, so any response that reaches onReqSuccess counts as
 * alive, whatever it contains.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveKeepAliveNet extends BaseProtocol {
    private String rid;

    @Override
    String getUrl() {
        return "http://api.roadapp.example:8080/fm_lw_keeplive";
    }

    public LiveKeepAliveNet(String rid) {
        this.rid = rid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // rid is the only field sent; put with a null value drops the key, which leaves an
            // empty JSON object.
            jsonObject.put("rid", rid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8162);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        // Only the post itself can throw here, and that case falls back to 8162.
        try {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8161);
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8162);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
