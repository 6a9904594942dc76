/*
 * Requests traffic reports for a user from the lwfm02 path under getHost(). Each reply entry's sr
 * value is wrapped in a fixed sentence, giving a list of display strings. Result 0 posts that list
 * on the default EventBus as event 10263. A failed request, a nonzero result or any exception
 * while reading posts 10264 with no list.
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

public class GetTrafficReportsPortocol extends BaseProtocol {

    /**
     * The only request field; it is sent under "userid" and not kept in the result.
     */
    private String userid;

    public GetTrafficReportsPortocol(String userid) {
        this.userid = userid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs under the fixed tag "BaseProtocol", since this class defines no TAG of its own.
        LogUtils.d("BaseProtocol", "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwfm02";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d("BaseProtocol", "response: " + response + "e: " + e);
        BaseEvent baseEvent = new BaseEvent();
        // No list is attached on failure, so subscribers see only the id.
        baseEvent.setEventId(10264);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d("BaseProtocol", "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            // optInt yields 0 when "result" is missing, which takes the success branch.
            int result = resJson.optInt("result");
            if (result == 0) {
                List<String> list = new ArrayList<>();
                // optJSONArray returns null without "list". The length() call below then throws,
                // and the catch posts 10264.
                JSONArray jsonArray = resJson.optJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws on a non-object entry, which discards the whole list
                    // and posts 10264. A missing sr adds an empty string inside the sentence.
                    list.add("路友：" + jsonArray.getJSONObject(i).optString("sr") + "上报了一条路况信息");
                }
                baseEvent.setObject(list);
                baseEvent.setEventId(10263);
            } else {
                baseEvent.setEventId(10264);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // Every exception ends in one 10264 post, so no partial list is ever sent.
            e.printStackTrace();
            baseEvent.setEventId(10264);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
