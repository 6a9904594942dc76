/*
 * Publishes a voice post as JSON to the lwtt15 path and posts the outcome over EventBus. The post
 * holds a title, a background, a voice reference, a length, tags, a nickname and an avatar. On
 * result 0 the server's tid is attached and 10187 is posted. Other results, transport failures and
 * reply errors post 10188, and only the exception path sets a message.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.base.RequestBodyWithoutCharset;
import com.belroria.roadleader.utils.LogUtils;

import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishVoiceNet extends BaseProtocol {

    private String TAG = PublishVoiceNet.class.getSimpleName();

    private String userid;
    private String title;
    private String bg;
    private String voice;
    /**
     * Sent as a JSON number under len, in whatever unit the caller supplies.
     */
    private int len;
    /**
     * Must be non-null, because getRequestBody calls size() on it. An empty list sends an empty
     * tags array.
     */
    private List<String> tags;
    private String nick;
    private String head;

    public PublishVoiceNet(String userid, List<String> tags, String title, String bg, String voice, int len, String nick, String head) {
        this.userid = userid;
        this.tags = tags;
        this.title = title;
        this.bg = bg;
        this.voice = voice;
        this.len = len;
        this.nick = nick;
        this.head = head;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "YOUR_API_TOKEN");
            jsonObject.put("title", title);
            jsonObject.put("bg", bg);
            jsonObject.put("voice", voice);
            jsonObject.put("len", len);
            // Copies the tags in list order, so a list of a then b goes out as the array
            // ["a","b"].
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < tags.size(); i++) {
                jsonArray.put(tags.get(i));
            }
            jsonObject.put("tags", jsonArray);
            jsonObject.put("nick", nick);
            jsonObject.put("head", head);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e(TAG, "RequestBody: " + jsonObject.toString());
        return RequestBodyWithoutCharset.create(jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwtt15";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure: " + response);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10188);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String responseBody = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + responseBody);
            JSONObject resJson = new JSONObject(responseBody);
            // optInt reads a missing result as 0, so such a reply is treated as published.
            if (resJson.optInt("result") == 0) {
                // tid is read as a string and becomes the event's object, so subscribers cast it
                // back to String.
                String tid = resJson.optString("tid");
                baseEvent.setObject(tid);
                baseEvent.setEventId(10187);
            } else {
                // No server text is copied on a rejected request, so this event has no message.
                baseEvent.setEventId(10188);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // Read and parse errors post 10188 with a fixed message, unlike the silent branch
            // above.
            e.printStackTrace();
            baseEvent.setEventId(10188);
            baseEvent.setMsg("解析错误");
            EventBus.getDefault().post(baseEvent);
        }
    }

}
