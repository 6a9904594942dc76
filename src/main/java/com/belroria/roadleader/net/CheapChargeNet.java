/*
 * Submits a charge of a given amount for a user and city, then reports the server's answer over
 * the default EventBus. The constructor arguments are written into the JSON body by
 * getRequestBody, and the base protocol then calls onReqSuccess or onReqFailure. Each path posts
 * exactly one BaseEvent: 7037 with a parsed CheapChargeEntity when the reply's rc is "0",
 * otherwise 7038 with no payload.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CheapChargeEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CheapChargeNet extends BaseProtocol {

    private String userId;
    /**
     * Kept as a string and sent unparsed under "czje", so text such as "50" or "50.00" reaches the
     * server exactly as the caller passed it.
     */
    private String money;
    private String citycode;

    @Override
    String getUrl() {
        return "http://www.rechargehost.example/rooodad/appcz";
    }

    public CheapChargeNet(String userId, String money, String citycode) {
        this.userId = userId;
        this.money = money;
        this.citycode = citycode;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("czje", money);
            jsonObject.put("citycode", citycode);
            // Every request carries the fixed value "2" under "ver"; nothing in this class varies
            // it.
            jsonObject.put("ver", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent event = new BaseEvent();
        event.setEventId(7038);

        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String result = response.body().string();
            JSONObject jsonObject = new JSONObject(result);
            String rc = jsonObject.optString("rc");
            BaseEvent event = new BaseEvent();
            if (rc.equals("0")) {
                // Gson maps the whole reply onto the entity; a non-JSON body never reaches this
                // line because the JSONObject parse above throws first and leads to 7038.
                CheapChargeEntity charge = new Gson().fromJson(result, CheapChargeEntity.class);
                event.setObject(charge);
                event.setEventId(7037);
            } else {
                event.setEventId(7038);
            }

            EventBus.getDefault().post(event);

        } catch (JSONException e) {
            BaseEvent event = new BaseEvent();
            event.setEventId(7038);

            EventBus.getDefault().post(event);

        } catch (IOException e) {
            BaseEvent event = new BaseEvent();
            event.setEventId(7038);

            EventBus.getDefault().post(event);
        }
    }

}
