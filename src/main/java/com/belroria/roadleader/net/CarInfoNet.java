/*
 * Loads one car's record from luba_zjblk_carinfo with a GET whose query string the caller builds.
 * The reply JSON is wrapped in a CarInfoEntity and posted directly on EventBus, rather than inside
 * a BaseEvent. The entity carries the server's result code so subscribers can tell the outcomes
 * apart. Transport, HTTP and parse failures all post an entity with result -1 and null JSON.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.entity.CarInfoEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Loads one car record (track, pictures, videos) for a query string built by the caller (obdid,
 * city, time window). The reply is posted as a CarInfoEntity holding the JSON and its "result";
 * a failed request posts one with result -1 and no JSON.
 */
public class CarInfoNet extends BaseProtocol {
    private String TAG = CarInfoNet.class.getSimpleName();
    private String param;

    public CarInfoNet(String param) {
        this.param = param;
    }

    @Override
    String getUrl() {
        LogUtils.d(TAG, "param=" + param);
        // param is appended after '?' exactly as given, so it must already be URL-encoded and must
        // not start with '?'.
        return getHost() + "luba_zjblk_carinfo?" + param;
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure response=" + response + ";e=" + e);
        // A null JSON together with result -1 is what subscribers receive for every kind of
        // failure.
        CarInfoEntity entity = new CarInfoEntity(null);
        entity.setResult(-1);
        EventBus.getDefault().post(entity);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "body: " + body);
            JSONObject json = new JSONObject(body);
            CarInfoEntity entity = new CarInfoEntity(json);
            // The entity is posted even when result is non-zero, leaving the check to the
            // subscriber; a missing result reads as -1.
            entity.setResult(json.optInt("result", -1));
            EventBus.getDefault().post(entity);
        } catch (Exception e) {
            // An unreadable body or invalid JSON is reported the same way as a failed request.
            e.printStackTrace();
            onReqFailure(response, e);
        }
    }
}
