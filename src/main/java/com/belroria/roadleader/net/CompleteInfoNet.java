/*
 * Sends the user's profile fields (nick, sex, age, head) together with the user id and session id
 * to a fixed endpoint, then maps the reply onto EventBus events. All values, age included, are
 * sent as strings exactly as passed to the constructor. An "rc" of "0" posts 8163 with the reply's
 * "msg", and any other code posts 8164 with "des". A failed request, or a reply that cannot be
 * read or parsed, posts 8164 with no message.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteInfoNet extends BaseProtocol {

    private String userid;
    private String sid;
    private String nick;
    private String sex;
    private String age;
    private String head;

    public CompleteInfoNet(String userid, String sid, String nick, String sex, String age, String head) {
        this.userid = userid;
        this.sid = sid;
        this.nick = nick;
        this.sex = sex;
        this.age = age;
        this.head = head;
    }

    @Override
    String getUrl() {
        return "http://user-host.example/rooodad//lw5000";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("sid", sid);
            jsonObject.put("nick", nick);
            jsonObject.put("sex", sex);
            jsonObject.put("age", age);
            jsonObject.put("head", head);
            // 日志中不输出会话id
            JSONObject logJson = new JSONObject(jsonObject.toString());
            logJson.remove("sid");
            LogUtils.d("BaseProtocol", "jsonObject.toString()=" + logJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8164);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            JSONObject jsonObject = new JSONObject(response.body().string());
            String rc = jsonObject.optString("rc");
            BaseEvent baseEvent = new BaseEvent();
            if (rc.equals("0")) {
                // The reply's "msg" is forwarded unchanged as the event message, or as an empty
                // string if it is absent.
                String collectUrl = jsonObject.optString("msg");
                baseEvent.setEventId(8163);
                baseEvent.setMsg(collectUrl);
            } else {
                // On a nonzero code, the server's "des" explanation is carried in the event
                // message instead.
                String des = jsonObject.optString("des");
                baseEvent.setMsg(des);
                baseEvent.setEventId(8164);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8164);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8164);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
