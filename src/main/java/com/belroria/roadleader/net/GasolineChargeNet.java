/*
 * Sends an order-entry request built from the constructor's values through BaseProtocol, and
 * reports the outcome only as an EventBus BaseEvent with id 7043 or 7044. The constructor fills
 * the fields, getRequestBody turns them into JSON, and the two response hooks choose the event;
 * nothing is returned to the caller. An rc of "0" in the reply is the only path to 7043. A
 * transport failure, any other rc, an unreadable body or JSON that will not parse all post 7044,
 * so every path shown ends in exactly one post.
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
 * 加油请求--费用扣除
 */
public class GasolineChargeNet extends BaseProtocol {

    /**
     * The fields are stored exactly as passed and none are checked for null or empty.
     */
    private String yhuserid;
    private String shuserid;
    private String ewmbh;
    private String sjh;
    private String cph;
    private String jqzbh;
    private String jqzxx;
    private String ysje;
    private String model;
    private String modelname;

    @Override
    String getUrl() {
        return "http://api.fuel-partner.example/rooodad/hjy_ddxxlr";
    }

    /**
     *
     * @param yhuserid  优惠用户ID
     * @param shuserid  商户用户ID
     * @param ewmbh 二维码编号
     * @param sjh   手机号
     * @param cph   车牌号
     * @param jqzbh 加气站编号
     * @param jqzxx 加气站信息（不随请求发送）
     */
    public GasolineChargeNet(String yhuserid, String shuserid, String ewmbh, String sjh, String cph, String jqzbh, String jqzxx, String ysje, String model, String modelname) {
        this.yhuserid = yhuserid;
        this.shuserid = shuserid;
        this.ewmbh = ewmbh;
        this.sjh = sjh;
        this.cph = cph;
        this.jqzbh = jqzbh;
        this.jqzxx = jqzxx;
        this.ysje = ysje;
        this.model = model;
        this.modelname = modelname;
    }

    @Override
    protected RequestBody getRequestBody() {
        // The keys are fixed and every value is a String, so put cannot really throw here; a null
        // value makes put drop that key instead of writing JSON null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("yhuserid",yhuserid );
            jsonObject.put("shuserid", shuserid);
            jsonObject.put("ewmbh", ewmbh);
            jsonObject.put("sjh", sjh);
            jsonObject.put("cph", cph);
            jsonObject.put("jqzbh", jqzbh);
            jsonObject.put("ysje", ysje);
            jsonObject.put("model", model);
            jsonObject.put("modelname", modelname);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // Neither the response nor the exception is read, so the failure becomes event 7044 with
        // no message.
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7044);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            // An OkHttp body can be consumed only once, so the text is kept in json and is not
            // read again.
            String json = response.body().string();
            JSONObject jsonObject = new JSONObject(json);
            // optString returns "" when rc is absent, so such a reply posts 7044; a numeric 0 is
            // coerced to "0" and counts as success.
            String rc = jsonObject.optString("rc");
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
