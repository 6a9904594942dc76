/*
 * Asks a live-media service for a stream push address for one user, sending request headers rather
 * than a body. BELRORIA_URL is built from PUSH_DOMAIN, SP_NAME and the MD5Util.getMD5String value
 * of SP_NAME joined to uid with "&", and BELRORIA_URL_TYPE is "3". A 200 reply posts its body as
 * the push URL string under 8149. Other codes and transport failures post 8150.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.MD5Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 拉取直播推流地址
 */
public class GetPushStreamNet extends BaseProtocol {
    public static final String SP_NAME = "rooodad";
    public static final String PUSH_DOMAIN = "swpush.cast.example";
    public static final String PULL_DOMAIN = "swpull.cast.example";
    public static final String TAG = "GetPushStreamNet";
    private String uid;//用户id

    public GetPushStreamNet(String uid) {
        this.uid = uid;
    }

    @Override
    String getUrl() {
        return "http://swlive.media.example";
    }

    @Override
    public Map<String, String> getHeaders() {
        Map map = new HashMap<String, String>();
        // For uid "42" the hashed input is "rooodad&42", and the header becomes PUSH_DOMAIN +
        // "/rooodad/" + that hash + ".flv".
        map.put("BELRORIA_URL", PUSH_DOMAIN + "/" + SP_NAME + "/" + MD5Util.getMD5String(SP_NAME + "&" + uid) + ".flv");
        map.put("BELRORIA_URL_TYPE", "3");

        return map;
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "response: " + response + "e: " + e);
        BaseEvent event = new BaseEvent();
        event.setEventId(8150);
        EventBus.getDefault().post(event);
    }


    @Override
    void onReqSuccess(Response response) {
        LogUtils.d(TAG, "response: " + response);
        BaseEvent event = new BaseEvent();
        if (response.code() == 200) {
            try {
                String pushUrl = response.body().string();
                event.setEventId(8149);
                event.setObject(pushUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            event.setEventId(8150);
        }

        EventBus.getDefault().post(event);

    }
}
