/*
 * Fetches balance information for userId and publishes it over EventBus. The body text is parsed
 * once as JSON to read rc and again with Gson into CheapGasolineBalanceEntity. rc "0" posts event
 * 7058 with that entity. Other values post 7059 with the server's des text, and a transport
 * failure posts 7059 with no message.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CheapGasolineBalanceEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GasolineBalanceNet extends BaseProtocol {
    private String userId;

    @Override
    String getUrl() {
        return "http://gas.server.example/rooodad/hjy_yexx";
    }

    public GasolineBalanceNet(String userId) {
        this.userId = userId;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, final Exception ex) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7059);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            // The body can be consumed only once, so the text is kept for both the rc check and
            // the Gson mapping.
            String json = response.body().string();
            JSONObject object = new JSONObject(json);
            String rc = object.optString("rc");
            BaseEvent baseEvent = new BaseEvent();
            if (rc.equals("0")) {
                CheapGasolineBalanceEntity entity = new Gson().fromJson(json, CheapGasolineBalanceEntity.class);
                baseEvent.setObject(entity);
                baseEvent.setEventId(7058);
            }else{
                // des is read only on this branch, so a successful reply does not need to include
                // it.
                baseEvent.setMsg(object.getString("des"));
                baseEvent.setEventId(7059);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
