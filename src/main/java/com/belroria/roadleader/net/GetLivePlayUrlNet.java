/*
 * Retrieves a play address for a named stream file and posts it on the EventBus as plain text. It
 * does not override getRequestBody. Instead the file name travels in the BELRORIA_URL header with
 * BELRORIA_URL_TYPE 3, and the request goes to a fixed address rather than getHost(). A non-empty
 * reply is posted as the object with id 8153; anything else posts 8154.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class GetLivePlayUrlNet extends BaseProtocol {
    private String TAG = GetLivePlayUrlNet.class.getSimpleName();

    private String mFileName;
    private String mTag;

    public GetLivePlayUrlNet(String fileName) {
        mFileName = fileName;
    }

    /**
     * The tag is copied onto the success event only, which lets a caller with several requests in
     * flight tell the replies apart. The one-argument constructor leaves it null.
     */
    public GetLivePlayUrlNet(String fileName, String tag) {
        mFileName = fileName;
        mTag = tag;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("BELRORIA_URL", "pull.example/app/"+mFileName);
        headersMap.put("BELRORIA_URL_TYPE","3");
        return headersMap;
    }

    @Override
    String getUrl() {
        return "http://live.example";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8154);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String result = response.body().string();
            LogUtils.d(TAG, "body: " + result);
            if (result == null || result.isEmpty()){
                baseEvent.setEventId(8154);
            }else {
                baseEvent.setObject(result);
                baseEvent.setTag(mTag);
                baseEvent.setEventId(8153);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(8154);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
