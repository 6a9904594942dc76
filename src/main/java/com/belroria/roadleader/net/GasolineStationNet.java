/*
 * Fetches station data for a user and a city code and posts it as a BaseEvent: 7056 carrying a
 * CheapGasEntity when rc is "0", and 7057 otherwise. A refusal carries the server's des text as
 * msg. A transport failure posts 7057 with no message.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CheapGasEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取油站信息
 */
public class GasolineStationNet extends BaseProtocol {

    private String userId;
    private String mCityCode;

    public GasolineStationNet(String userId,String cityCode) {
        this.userId=userId;
        mCityCode=cityCode;
    }

    @Override
    String getUrl() {
        return "http://api.fuel-partner.example/rooodad/hjy_applbs";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            // The city code goes out exactly as given; a null value drops the citycode key from
            // the body.
            jsonObject.put("citycode", mCityCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // Unlike a server refusal, this failure event carries no msg.
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7057);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String json = response.body().string();
            JSONObject jsonObject = new JSONObject(json);

            String rc = jsonObject.optString("rc");
            BaseEvent baseEvent = new BaseEvent();
            if (rc.equals("0")) {
                // Gson reads the raw text json rather than the JSONObject, so the entity sees the
                // reply exactly as it was received.
                CheapGasEntity gasStationInfo = new Gson().fromJson(json, CheapGasEntity.class);
                baseEvent.setObject(gasStationInfo);
                baseEvent.setEventId(7056);

            } else {
                // getString, unlike optString, throws JSONException when des is missing, which
                // sends control straight to the catch below.
                baseEvent.setMsg(jsonObject.getString("des"));
                baseEvent.setEventId(7057);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
