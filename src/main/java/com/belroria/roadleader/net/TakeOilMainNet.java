/*
 * Requests oil data for a user at a position and posts the reply on the EventBus. Either
 * constructor fills userid and a gps string, which getRequestBody sends with the token as JSON.
 * onReqSuccess maps the whole body to a TakeOilMainBean without checking a result code and posts
 * 8181. A failed request, a read error or a mapping error posts 8182.
 */
package com.belroria.roadleader.net;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.belroria.roadleader.bean.TakeOilMainBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeOilMainNet extends BaseProtocol {

    private String userid;
    private String gps;

    @Override
    String getUrl() {
        return "http://oil.api.example:8080/lwyhz04";
    }

    public TakeOilMainNet(String userid, LatLng gps) {
        this.userid = userid;
        // Joins latitude then longitude with a comma, e.g. LatLng(31.2, 121.5) gives "31.2,121.5".
        this.gps = gps.latitude + "," + gps.longitude;
    }

    /**
     * Takes the gps string as given, without checking its layout.
     */
    public TakeOilMainNet(String userid, String gps) {
        this.userid = userid;
        this.gps = gps;
    }

    private String token = "token";

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("userid", userid);
            jsonObject.put("gps", gps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }


    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8182);
        EventBus.getDefault().post(baseEvent);
    }

    /**
     * 服务器端返回的结果封装成事件发送
     *
     * @param response
     */
    @Override
    void onReqSuccess(Response response) {

        // Every exception, whether from reading the body or from Gson, ends in the same 8182
        // event.
        try {
            String resultJson = response.body().string();
            TakeOilMainBean entity = new Gson().fromJson(resultJson, TakeOilMainBean.class);
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8181);
            baseEvent.setObject(entity);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8182);
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(8182);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
