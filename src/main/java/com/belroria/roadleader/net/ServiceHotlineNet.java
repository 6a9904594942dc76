/*
 * Asks the server for service hotlines near a GPS position for a user, and reports through a
 * ServiceHotLineEvent posted on the default EventBus. The JSON body carries "gps" and "userid". A
 * reply with result 0 is handed whole to the event; any other result code is posted alone. A
 * request failure, or a body that can't be read or parsed, ends in a result of -1.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.ServiceHotLineEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务热线列表
 */
public class ServiceHotlineNet extends BaseProtocol {

    String uid;
    String gps;
    private String TAG = ServiceHotlineNet.class.getSimpleName();

    public ServiceHotlineNet(String uid, String gps) {
        this.uid = uid;
        this.gps = gps;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("gps", gps);
            jsonObject.put("userid", uid);
            LogUtils.d(TAG, "jsonObject=" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "luba_gslk_servicehotline";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure response=" + response + ";e=" + e);
        ServiceHotLineEvent serviceHotLineEvent = new ServiceHotLineEvent();
        // -1 marks a local failure, separate from codes the server returns.
        serviceHotLineEvent.setResult(-1);
        EventBus.getDefault().post(serviceHotLineEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        LogUtils.d(TAG, "response response=" + response);
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess body=" + body);
            JSONObject jsonObject = new JSONObject(body);
            // A missing or non-numeric "result" reads as 0 and is treated as success.
            int result = jsonObject.optInt("result");
            if (result == 0) {
                // The event receives the whole response object, not just a list field.
                EventBus.getDefault().post(new ServiceHotLineEvent(jsonObject));
            } else {
                ServiceHotLineEvent serviceHotLineEvent = new ServiceHotLineEvent();
                serviceHotLineEvent.setResult(result);
                EventBus.getDefault().post(serviceHotLineEvent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Read and parse errors reuse the failure path, so they post -1, the same as a request
            // failure.
            onReqFailure(response, e);
        }
    }
}
