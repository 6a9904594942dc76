/*
 * Requests a music listing and posts it over the default EventBus as a MusicEntity. getRequestBody
 * sends only a fixed token to lwtt13 on the shared host, the same path ChooseTagNet uses.
 * onReqSuccess posts 10231 with the parsed entity when the reply's result is 0. A non-zero result,
 * any exception while reading or parsing, or a transport failure posts 10232.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.MusicEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseMusicNet extends BaseProtocol{
    private String TAG = "ChooseMusicNet";

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "YOUR_TAG_API_TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwtt13";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent event = new BaseEvent();
        event.setEventId(10232);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            String res = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + res);
            JSONObject resJson = new JSONObject(res);
            // optInt returns 0 when "result" is missing or not numeric, so a JSON reply without
            // that field counts as success and is still mapped to MusicEntity.
            if (resJson.optInt("result") == 0) {
                Gson gson = new Gson();
                MusicEntity me = gson.fromJson(resJson.toString(), MusicEntity.class);

                event.setObject(me);
                event.setEventId(10231);
            } else {
                event.setEventId(10232);
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception, including a Gson mapping error or a null body, falls through to
            // here and posts the same event object with the failure id.
            event.setEventId(10232);
            EventBus.getDefault().post(event);
        }
    }
}
