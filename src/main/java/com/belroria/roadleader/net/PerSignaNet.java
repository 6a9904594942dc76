/*
 * Sends a fixed JSON body with no caller input to a fixed endpoint and posts the result over
 * EventBus. Result 0 maps the reply to PerSignaEntity and posts 42003. Any other result, a
 * transport failure or a parse error posts 42004, and none of these events carries a message.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.PerSignaEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PerSignaNet extends BaseProtocol {
    private static final String TAG = "PerSignaNet";

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body never varies, so every instance sends the same single field.
            jsonObject.put("token", "sign");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return "http://sign.roadservice.example:8080/lw4202";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(42004);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String res = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + res);
            JSONObject resJson = new JSONObject(res);
            // optInt treats a missing result as 0, so such a reply is still mapped and posted as
            // 42003.
            if (resJson.optInt("result") == 0) {
                Gson gson = new Gson();
                // Gson reads the JSONObject serialized back to text rather than res, so it sees
                // the object org.json parsed.
                PerSignaEntity perSignaEntity = gson.fromJson(
                        resJson.toString(),
                        PerSignaEntity.class);
                baseEvent.setObject(perSignaEntity);
                baseEvent.setEventId(42003);
            } else {
                baseEvent.setEventId(42004);
            }
            
            EventBus.getDefault().post(baseEvent);
            
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(42004);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
