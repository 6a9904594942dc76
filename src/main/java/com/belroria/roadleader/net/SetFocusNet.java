/*
 * Follows or unfollows another user and reports the outcome on the default EventBus with a display
 * message. The body carries the caller's userid, the target uid and an action code, FOCUS or
 * NO_FOCUS. A reply with "result" 0 posts 42007. Any other result or a transport failure posts
 * 42008 with a fixed failure text. IO and JSON exceptions while reading the reply are only printed
 * and post nothing.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SetFocusNet extends BaseProtocol {

    public static final String TAG = SetFocusNet.class.getSimpleName();
    private String userid;
    private String uid;
    /**
     * Expected to be FOCUS or NO_FOCUS; the value is sent as given without checking.
     */
    private int action;

    public static final int FOCUS = 1;  //关注
    public static final int NO_FOCUS = 2;  //取消关注


    public SetFocusNet(String userid, String uid, int action) {
        this.userid = userid;
        this.uid = uid;
        this.action = action;
    }

    @Override
    String getUrl() {
        return getHost() + "lw4201";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent  = new BaseEvent();
        baseEvent.setEventId(42008);
        baseEvent.setMsg("关注失败");
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "motion");
            jsonObject.put("userid", userid);
            jsonObject.put("uid", uid);
            jsonObject.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String body = response.body().string();
            Log.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            int result = resJson.optInt("result");
            BaseEvent baseEvent  = new BaseEvent();
            if (result == 0) {
                baseEvent.setEventId(42007);
                String msg = resJson.optString("msg");
                // The server message is passed through only when it equals "已关注". Any other
                // success text is replaced with "关注成功", including the empty string optString
                // returns for a missing "msg", so the comparison cannot throw.
                if (msg.equals("已关注")) {
                    baseEvent.setMsg(msg);
                }else {
                    baseEvent.setMsg("关注成功");
                }
            }else {
                baseEvent.setEventId(42008);
                baseEvent.setMsg("关注失败");
            }
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
