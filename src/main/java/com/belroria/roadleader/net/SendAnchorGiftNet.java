/*
 * Sends a live-stream gift request and reports the result on the default EventBus. The body
 * carries the sender id, the gift type, the count and zbuserid as given. On success the reply's
 * "pPoints" is posted as the event object under id 8145. Every failure path, whether transport,
 * non-zero result or parse exception, posts 8146 with no object.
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
 直播送礼物
 */
public class SendAnchorGiftNet extends BaseProtocol {
    private String userid;
    private int type;
    /**
     * Kept as a string and sent unconverted under "pCount".
     */
    private String pCount;
    private String TAG = SendAnchorGiftNet.class.getSimpleName();
    private String zbuserid;

    public SendAnchorGiftNet(String userid, int type, String pCount, String zbuserid) {
        this.userid = userid;
        this.type = type;
        this.pCount = pCount;
        this.zbuserid = zbuserid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "token");
            jsonObject.put("userid", userid);
            jsonObject.put("type", type);
            jsonObject.put("pCount", pCount);
            jsonObject.put("zbuserid", zbuserid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "fm_lw_4102";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8146);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            int result = resJson.optInt("result");
            if (result == 0) { //成功
                // optInt gives 0 when "pPoints" is missing, so subscribers cannot tell a missing
                // value from zero.
                int pPoints = resJson.optInt("pPoints");
                baseEvent.setObject(pPoints);
                baseEvent.setEventId(8145);
            } else {
                baseEvent.setEventId(8146);
            }
            // The event is posted once after the branch, so each parsed reply produces a single
            // event whichever id it carries.
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(8146);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
