/*
 * Submits an order for a scanned customer QR code and reports only whether the server accepted it.
 * The constructor holds the order fields, and getRequestBody copies them into the JSON payload.
 * onReqSuccess reads the rc code: "0" posts event 7043, and anything else posts 7044. A transport
 * failure, an unreadable body and malformed JSON also post 7044, and none of the events carries a
 * payload or message.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits a gas charge order for a customer's QR code.
 */
public class GasChargeNet extends BaseProtocol {

    private String yhuserid;
    private String shuserid;
    private String ewmbh;
    private String sjh;
    private String cph;
    private String jqzbh;
    private String jqzxx;
    private String ysje;

    @Override
    String getUrl() {
        return "http://gas.server.example/rooodad/hjqyfk_ddxxlr";
    }


    public GasChargeNet(String yhuserid, String shuserid, String ewmbh, String sjh,
                        String cph, String jqzbh, String jqzxx, String ysje) {
        this.yhuserid = yhuserid;
        this.shuserid = shuserid;
        this.ewmbh = ewmbh;
        this.sjh = sjh;
        this.cph = cph;
        this.jqzbh = jqzbh;
        this.jqzxx = jqzxx;
        this.ysje = ysje;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Each key below is the same as the name of the field it copies, so a new order field
            // needs both a constructor parameter and a put here.
            jsonObject.put("yhuserid", yhuserid);
            jsonObject.put("shuserid", shuserid);
            jsonObject.put("ewmbh", ewmbh);
            jsonObject.put("sjh", sjh);
            jsonObject.put("cph", cph);
            jsonObject.put("jqzbh", jqzbh);
            jsonObject.put("ysje", ysje);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, final Exception ex) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7044);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String json = response.body().string();
            JSONObject object = new JSONObject(json);
            // A missing rc does not equal "0", so it takes the failure branch.
            String rc = object.optString("rc");
            BaseEvent baseEvent = new BaseEvent();
            if (rc.equals("0")) {
                baseEvent.setEventId(7043);
            } else {
                baseEvent.setEventId(7044);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7044);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7044);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
