/*
 * Loads a list of tag strings and posts them over the default EventBus as a List<String>.
 * getRequestBody sends only a fixed token to lwtt13 on the shared host. onReqSuccess copies each
 * element of "tagsUgcList" into the list and posts 10193. A non-zero result, any exception or a
 * transport failure posts 10194 with no payload.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取后台管理标签
 */
public class ChooseTagNet extends BaseProtocol{
    private String TAG = "ChooseTagNet";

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
        event.setEventId(10194);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            String res = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + res);
            JSONObject resJson = new JSONObject(res);
            // optInt returns 0 when "result" is missing or not numeric, so such a reply is treated
            // as success.
            if (resJson.optInt("result") == 0) {
                List<String> strList = new ArrayList<String>();
                // optJSONArray returns null when "tagsUgcList" is absent or not an array; the loop
                // then throws on length(), and the catch posts 10194 instead of an empty list. An
                // empty array gives an empty list with 10193.
                JSONArray jsonArray = resJson.optJSONArray("tagsUgcList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString turns each element into text, e.g. ["news", 5] yields "news" and
                    // "5".
                    String s = jsonArray.optString(i);
                    strList.add(s);
                }
                event.setObject(strList);
                event.setEventId(10193);
            } else {
                event.setEventId(10194);
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            event.setEventId(10194);
            EventBus.getDefault().post(event);
        }
    }
}
