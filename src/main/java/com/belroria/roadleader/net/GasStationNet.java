/*
 * Looks up gas stations for a city code on behalf of userId and publishes the list over EventBus.
 * The body is read once and parsed twice: a JSONObject checks rc, and Gson maps the same text to
 * CheapGasEntity. rc "0" posts event 7003 with that entity. Any other rc posts 7004 with the
 * server's des text, and a transport failure posts 7004 with no message.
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

public class GasStationNet extends BaseProtocol {
    private String userId;
    private String mCityCode;

    public GasStationNet(String userId, String cityCode) {
        this.userId = userId;
        this.mCityCode = cityCode;
    }

    @Override
    String getUrl() {
        return "http://gas.server.example/rooodad/hjq_applbs_2.0";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("citycode",mCityCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, final Exception ex) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7004);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            // A response body can be read only once, so its text is kept in json for both parsers.
            String json = response.body().string();
            JSONObject object = new JSONObject(json);
            String rc = object.optString("rc");
            BaseEvent baseEvent = new BaseEvent();
            if (rc.equals("0")) {
                CheapGasEntity entity = new Gson().fromJson(json, CheapGasEntity.class);
                baseEvent.setObject(entity);
                baseEvent.setEventId(7003);
            }else{
                // des is read only on this branch, so a successful reply does not need to include
                // it.
                baseEvent.setMsg(object.getString("des"));
                baseEvent.setEventId(7004);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
