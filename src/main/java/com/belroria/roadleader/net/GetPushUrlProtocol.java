/*
 * Requests a push stream URL for live broadcast from the live-media endpoint, naming the stream by
 * sid in the BELRORIA_URL header with URL type "3". Unlike the other request classes in this
 * package, it posts no event. Both callbacks only log the response or the error, so callers
 * receive nothing back from this class.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * 该协议的目地是返回推流url,供直播时调用
 */

public class GetPushUrlProtocol extends BaseProtocol {
    private static final String TAG = "GetPushUrlProtocol";
    private String userID;
    private String sid;//sid,唯一标识符

    public GetPushUrlProtocol(String userID, String sid) {
        this.userID = userID;
        this.sid = sid;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("BELRORIA_URL_TYPE", "3");
        headers.put("BELRORIA_URL", "swpush.media.example/fblife/" + sid + ".flv");
        return headers;
    }

    @Override
    String getUrl() {
        return "http://swlive.media.example";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.e(TAG, response != null ? response.message() : "Request Error!", e);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            // The body is read only to build this log line and is not kept.
            String str = response != null ? "Code:" + response.code() + ",Message:" + response.message() + ",Response body:" + response.body().string() : "Request Error!";
            LogUtils.d(TAG, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
