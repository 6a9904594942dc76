/*
 * Posts a small JSON body with the page type and reads the reply twice. First org.json checks the
 * result field, then Gson parses the whole text into ViewpagerNewsEntity. Each reply ends in one
 * event: 7064 with the entity, or 7065 without an object.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.ViewpagerNewsEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the news shown in the home page's top pager. Success posts 7064 with a ViewpagerNewsEntity
 * (its "msg" list), failure 7065.
 */
public class ViewpagerNewsNet extends BaseProtocol {
    private String TAG = ViewpagerNewsNet.class.getSimpleName();
    private String type;

    public ViewpagerNewsNet(String type) {
        this.type = type;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "t");
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "luba_index_news";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure response=" + response + ";e=" + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7065);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            // A missing result counts as -1; only a reply whose result is 0 is handed to Gson, so
            // failure replies never reach the entity class.
            if (new JSONObject(body).optInt("result", -1) == 0) {
                // Gson maps the reply's fields onto ViewpagerNewsEntity; a JSON syntax error here
                // throws and is caught below, posting 7065.
                baseEvent.setObject(new Gson().fromJson(body, ViewpagerNewsEntity.class));
                baseEvent.setEventId(7064);
            } else {
                baseEvent.setEventId(7065);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(7065);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
