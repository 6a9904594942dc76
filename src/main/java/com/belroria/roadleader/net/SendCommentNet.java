/*
 * Posts a comment for a target mid and reports the outcome on the default EventBus. getRequestBody
 * packs the commenter id, mid, comment text, nick, head and type into JSON as given. onReqSuccess
 * posts 10243 carrying the reply's "stat" string when "result" is 0, and 10244 otherwise.
 * Transport failures and parse exceptions also end in 10244, so every path shown posts one event.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 发表评论
 */
public class SendCommentNet extends BaseProtocol {

    private String userid;
    private String mid;
    private String comm;
    private String nick;
    private String head;
    private int type;

    private String TAG = SendCommentNet.class.getSimpleName();

    public SendCommentNet(String userid, String mid, String comm,
                          String nick, String head, int type) {
        this.userid = userid;
        this.mid = mid;
        this.comm = comm;
        this.nick = nick;
        this.head = head;
        this.type = type;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "token");
            jsonObject.put("userid", userid);
            jsonObject.put("mid", mid);
            jsonObject.put("comm", comm);
            jsonObject.put("nick", nick);
            jsonObject.put("head", head);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwyh03";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "response: " + response + "e: " + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10244);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            // A missing "result" reads as 0 and is handled as success.
            int result = resJson.optInt("result");
            if (result == 0) { //成功
                // optString returns an empty string rather than null when "stat" is absent, so the
                // event object here is never null.
                String stat = resJson.optString("stat");
                baseEvent.setObject(stat);
                baseEvent.setEventId(10243);
            } else {
                baseEvent.setEventId(10244);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // Reading or parsing errors fall through to the same failure id used for a non-zero
            // result.
            e.printStackTrace();
            baseEvent.setEventId(10244);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
