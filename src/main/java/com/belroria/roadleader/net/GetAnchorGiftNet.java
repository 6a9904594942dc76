/*
 * Queries a points figure for an anchor user id and posts it on EventBus: 8141 carrying pPoints,
 * or 8142 for any failure. The request body and the raw reply are both logged through LogUtils
 * under the class name.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAnchorGiftNet extends BaseProtocol {
    private String TAG = GetAnchorGiftNet.class.getSimpleName();
    private String userid;

    public GetAnchorGiftNet(String userid) {
        this.userid = userid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "token");
            // The constructor's userid is sent under the key zbuserid, next to a constant token
            // value.
            jsonObject.put("zbuserid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        // The path is joined to getHost() with no separator added, so the host string must already
        // end where the path can follow.
        return getHost() + "fm_lw_4104";
    }

    @Override
    void onReqFailure(Response response, Exception e) {

        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8142);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {

        // The event is created before the try so that the catch can reuse it to post 8142.
        BaseEvent baseEvent = new BaseEvent();
        try {
            String resStr = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + resStr);
            JSONObject resJson = new JSONObject(resStr);
            // optInt returns 0 when result is missing or not numeric, so a reply without result
            // takes the success branch.
            if (resJson.optInt("result") == 0) {
                // With the explicit default, a missing pPoints gives 0, and setObject receives it
                // boxed as an Integer.
                int pPoints = resJson.optInt("pPoints", 0);
                baseEvent.setObject(pPoints);
                baseEvent.setEventId(8141);
            } else {
                baseEvent.setEventId(8142);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(8142);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
