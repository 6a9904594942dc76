/*
 * Builds the request body for the getserver call: stype, a fixed token and, only when a uid was
 * given, userid. The call goes to a fixed address rather than getHost(). onReqSuccess reads
 * uploadurl from the reply. Failures inside onReqSuccess go back through onReqFailure, so the 1081
 * post is built in one place.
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

/**
 * Asks for an upload URL by stype and posts it as event 1080; a failed request or an unreadable
 * reply posts 1081.
 */
public class GetServerUrlNet extends BaseProtocol {
    private String TAG = GetServerUrlNet.class.getSimpleName();
    private int type;
    private String uid;

    /**
     * Leaves uid null, which keeps userid out of the request body.
     */
    public GetServerUrlNet(int type) {
        this.type = type;
    }

    public GetServerUrlNet(int type,String uid) {
        this.type = type;
        this.uid = uid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("stype", type);
            jsonObject.put("token", "t");
            // Being null, not being empty, is what drops the key; an empty uid is still sent.
            if (uid != null) {
                jsonObject.put("userid", uid);
            }
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        LogUtils.d(TAG, "getRequestBody: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return "http://server.example/getserver";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.e(TAG, "onReqFailure response=" + response + ";e=" + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(1081);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String body = response.body().string();
            LogUtils.e(TAG, "body=" + body);
            JSONObject jsonObject = new JSONObject(body);
            // optString returns an empty string when uploadurl is missing, so such a reply still
            // posts 1080.
            String url = jsonObject.optString("uploadurl");
            BaseEvent mBaseEvent = new BaseEvent();
            mBaseEvent.setObject(url);
            mBaseEvent.setEventId(1080);
            EventBus.getDefault().post(mBaseEvent);
        } catch (IOException e) {
            e.printStackTrace();
            onReqFailure(response, e);
        } catch (JSONException e) {
            e.printStackTrace();
            onReqFailure(response, e);
        }

    }
}
