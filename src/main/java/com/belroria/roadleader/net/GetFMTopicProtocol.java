/*
 * Asks "fm_remark_afm" for the topic and rules text of one fmid and reports them through the
 * default EventBus. On a zero "result" the two strings are packed into an Android Bundle under the
 * keys "topic" and "rules" and posted as event 8105. A non-zero result, a transport failure or a
 * parse exception posts 8106 with nothing attached.
 */
package com.belroria.roadleader.net;

import android.os.Bundle;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFMTopicProtocol extends BaseProtocol {

    public static final String TAG = GetFMTopicProtocol.class.getSimpleName();
    private int fmid;

    public GetFMTopicProtocol(int fmid) {
        this.fmid = fmid;
    }

    @Override
    String getUrl() {
        return getHost() + "fm_remark_afm";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "ggsddu");
            jsonObject.put("fmid", fmid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "RequestBody: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "response: " + response);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8106);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            if (resJson.optInt("result") == 0) {
                // optString returns an empty string for a missing key, so the Bundle always holds
                // both entries, possibly empty.
                String topic = resJson.optString("topic");
                String rules = resJson.optString("rules");
                // A Bundle is used instead of a bean, so subscribers must read the values by these
                // exact key names.
                Bundle bundle = new Bundle();
                bundle.putString("topic", topic);
                bundle.putString("rules", rules);
                baseEvent.setObject(bundle);
                baseEvent.setEventId(8105);
            } else {
                baseEvent.setEventId(8106);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // A null body or malformed JSON ends here and is reported with the same 8106 id as a
            // server error.
            e.printStackTrace();
            baseEvent.setEventId(8106);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
