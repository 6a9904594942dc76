/*
 * Fetches a share link for an item and posts it on the default EventBus. getUrl builds the query
 * string with id, userid and a key that is the MD5 string of uUrl; getRequestBody is not
 * overridden here. parseJson posts the reply's "s_url" under 1200 when "result" is 0, and every
 * failure path posts 1201.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.MD5Util;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 获取分享链接接口
 */
public class ShareNet extends BaseProtocol {

    private String uid;
    private String uUrl;
    private String id;
    private String TAG = ShareNet.class.getSimpleName();

    public ShareNet(String id, String uid, String uUrl) {
        this.id = id;
        this.uid = uid;
        this.uUrl = uUrl;
    }

    @Override
    String getUrl() {
        // The log line leaves out the key. uUrl itself never appears in the URL, only its digest.
        LogUtils.d(TAG,"luba_s_1?id="+id+"&userid=" + uid);
        return getHost() + "luba_s_1?id=" + id + "&userid=" + uid+ "&key=" + MD5Util.getMD5String(uUrl);

    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(1201);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String body = response.body().string();
            LogUtils.d(TAG, response != null ? "Code:" + response.code() + ",Message:" + response.message() + ",Response body:" + body : "Request Error!");
            JSONObject json = new JSONObject(body);
            parseJson(json);
        } catch (Exception e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(1201);
            EventBus.getDefault().post(baseEvent);
        }

    }

    private void parseJson(JSONObject json) {
        int result = json.optInt("result");
        BaseEvent baseEvent = new BaseEvent();
        if (result == 0) {
            // optString gives an empty string when "s_url" is missing, so a success event can
            // carry an empty link.
            baseEvent.setObject(json.optString("s_url"));
            baseEvent.setEventId(1200);
        } else {
            baseEvent.setEventId(1201);
        }
        EventBus.getDefault().post(baseEvent);
    }
}
