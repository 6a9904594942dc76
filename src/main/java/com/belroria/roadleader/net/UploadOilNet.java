/*
 * Uploads an oil-related record for a user and posts the server's answer over EventBus. way and
 * info go with the userid into a JSON body sent to lwyhz14 under getHost(). On result 0 the
 * reply's value and type integers are wrapped in an Android Bundle as event 10213. Other results,
 * exceptions and transport failures post 10214.
 */
package com.belroria.roadleader.net;

import android.os.Bundle;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadOilNet extends BaseProtocol {
    private static final String TAG = UploadOilNet.class.getSimpleName();
    private String userid;
    private int way;
    private String info;

    public UploadOilNet(String userid, int way, String info) {
        this.userid = userid;
        this.way = way;
        this.info = info;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("way", way);
            jsonObject.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getRequestBody:" + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwyhz14";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqSuccess: " + response);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10214);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String res = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + res );
            JSONObject resJson = new JSONObject(res);
            // The tag is set right after parsing, so both 10213 and a non-zero result carry way as
            // text; for example, way 2 gives tag "2". If reading or parsing throws first, the
            // 10214 event has no tag.
            baseEvent.setTag("" + way);
            if (resJson.optInt("result") == 0) {
                // optInt defaults both keys to 0 when the reply omits them.
                int value = resJson.optInt("value");
                int type = resJson.optInt("type");
                Bundle bundle = new Bundle();
                bundle.putInt("value", value);
                bundle.putInt("type",type);
                baseEvent.setObject(bundle);
                baseEvent.setEventId(10213);
            } else {
                baseEvent.setEventId(10214);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10214);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
