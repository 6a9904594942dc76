/*
 * Sends one interaction for a user, identified by fmid and rtype, to fm_interaction. It posts 8109
 * when the reply's result is 0 and 8110 otherwise. The body also carries a fixed token string.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class InteractionNet extends BaseProtocol {
    private String TAG = InteractionNet.class.getSimpleName();
    private String userid;
    private int fmid;
    private int rtype;

    public InteractionNet(String userid, int fmid, int rtype) {
        this.userid = userid;
        this.fmid = fmid;
        this.rtype = rtype;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "YOUR_INTERACTION_TOKEN");
            jsonObject.put("userid", userid);
            jsonObject.put("fmid", fmid);
            jsonObject.put("rtype", rtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "fm_interaction";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8110);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        // The event is created before the try, so the catch branch reuses the same object to post
        // 8110.
        BaseEvent baseEvent = new BaseEvent();
        try {
            String strResult = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + strResult);
            JSONObject jsonObject = new JSONObject(strResult);
            // optInt returns 0 when result is missing or not numeric, so such a reply counts as
            // success.
            int result = jsonObject.optInt("result");
            if (result == 0) {
                baseEvent.setEventId(8109);
                EventBus.getDefault().post(baseEvent);
            } else {
                baseEvent.setEventId(8110);
                EventBus.getDefault().post(baseEvent);
            }
        } catch (Exception e) {
            // Every exception ends here, including a NullPointerException from a missing body, and
            // each one posts 8110.
            e.printStackTrace();
            baseEvent.setEventId(8110);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
