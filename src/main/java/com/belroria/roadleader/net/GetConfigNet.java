/*
 * Fetches the app configuration with a body that holds only a token, and on a zero result reads
 * the conf.allow_upload object. Its "switch" int and "desc" string go into a Bundle that is posted
 * as event 7060. Every other outcome posts 7061 with no payload.
 */
package com.belroria.roadleader.net;

import android.os.Bundle;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.net.base.RequestBodyWithoutCharset;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetConfigNet extends BaseProtocol {
    private String TAG = GetConfigNet.class.getSimpleName();

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "token");
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }

        // The body is built by RequestBodyWithoutCharset from the string alone, without
        // MEDIA_TYPE_JSON, unlike the other requests.
        RequestBody requestBody = RequestBodyWithoutCharset.create(jsonObject.toString());


        return requestBody;
    }

    @Override
    String getUrl() {
        return getHost() + "luba_get_config";
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String json = response.body().string();
            LogUtils.d(TAG, "body: " + json);
            JSONObject rootJson = new JSONObject(json);
            int result = rootJson.optInt("result");
            if (result == 0) {
                JSONObject conf = rootJson.optJSONObject("conf");
                // A missing conf or allow_upload gives null, and the next call throws. The catch
                // below turns that into 7061.
                JSONObject allow_upload = conf.optJSONObject("allow_upload");
                // switch defaults to 0 and desc to "" when absent.
                int switcher = allow_upload.optInt("switch");
                String des = allow_upload.optString("desc");

                Bundle bundle = new Bundle();
                bundle.putInt("switch", switcher);
                // The server's "desc" is stored under the key "des", so receivers must read "des".
                bundle.putString("des", des);
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setEventId(7060);
                baseEvent.setObject(bundle);
                EventBus.getDefault().post(baseEvent);
            } else {
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setEventId(7061);
                EventBus.getDefault().post(baseEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7061);
            EventBus.getDefault().post(baseEvent);
        }
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7061);
        EventBus.getDefault().post(baseEvent);
    }

}
