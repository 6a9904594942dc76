/*
 * Loads the data for the red packet screen. It sends the user id and a gps string, maps a
 * successful response onto a RedPacketIndexBean with Gson, and posts it on the default EventBus as
 * event 10233. Every failure path posts 10234. Unlike most sibling requests, every event this
 * class posts carries a message.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.RedPacketIndexBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.base.RequestBodyWithoutCharset;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 到红包界面请求数据
 */
public class RedPacketIndexProtocol extends BaseProtocol {
    private String TAG = RedPacketIndexProtocol.class.getSimpleName();
    private String userid;
    private String gps;

    public RedPacketIndexProtocol(String userid, String gps) {
        this.userid = userid;
        this.gps = gps;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "token");
            jsonObject.put("userid", userid);
            jsonObject.put("gps", gps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses android.util.Log directly, while the rest of the class logs through LogUtils.
        Log.d(TAG, "getRequestBody: " + jsonObject.toString());
        return RequestBodyWithoutCharset.create(jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwhb01";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10234);
        baseEvent.setMsg("获取红包数据失败");
        EventBus.getDefault().post(baseEvent);
    }

    /**
     * Success posts a RedPacketIndexBean under 10233 with the server's msg. Failure posts 10234 with a message. That
     * message is the server's msg on a non-zero result, "解析错误" on a parse error, and a fixed text
     * on a transport failure.
     */
    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            // A missing or non-numeric "result" reads as 0, and the body then goes to Gson.
            int result = resJson.optInt("result");
            if (0 == result) {
                RedPacketIndexBean redPacketIndexBean = new Gson().fromJson(body, RedPacketIndexBean.class);
                baseEvent.setObject(redPacketIndexBean);
                baseEvent.setEventId(10233);
                // One-argument optString returns an empty string when "msg" is absent, so the
                // success event's message is never null.
                baseEvent.setMsg(resJson.optString("msg"));
            } else {
                baseEvent.setEventId(10234);
                // The fixed text is used only when the server sends no "msg"; otherwise the
                // server's own text reaches subscribers.
                baseEvent.setMsg(resJson.optString("msg", "获取红包数据失败"));
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10234);
            baseEvent.setMsg("解析错误");
            EventBus.getDefault().post(baseEvent);
        }
    }
}
