/*
 * Asks the server to exchange the commodity identified by cid, then posts the result over
 * EventBus. When result is 0, Gson maps the whole reply into OilCommodityExchangeEntity and sends
 * it under id 10203. Other results and failures use 10204. position is never sent to the server;
 * it only rides back on the parsed-reply event, so a subscriber can match the reply to the list
 * entry that triggered it.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OilCommodityExchangeEntity;
import com.belroria.roadleader.net.base.RequestBodyWithoutCharset;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OilCommodityExchangeNet extends BaseProtocol {

    private String TAG = OilCommodityExchangeNet.class.getSimpleName();

    private String userid;
    private String cid;
    /**
     * The caller's list index, echoed back only through BaseEvent.setPosition.
     */
    private int position;

    public OilCommodityExchangeNet(String userid, String cid, int position) {
        this.userid = userid;
        this.cid = cid;
        this.position = position;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("cid", cid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e(TAG, "RequestBody: " + jsonObject.toString());
        return RequestBodyWithoutCharset.create(jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwyhz10";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure: " + response);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10204);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String responseBody = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + responseBody);
            // Parsed once as a JSONObject just to read result and msg. Gson then reads the same
            // raw string again for the typed entity.
            JSONObject resJson = new JSONObject(responseBody);
            // A missing result reads as 0 through optInt, which counts as success here.
            if (resJson.optInt("result") == 0) {
                OilCommodityExchangeEntity oilCommodityExchangeEntity = new Gson().fromJson(responseBody, OilCommodityExchangeEntity.class);
                baseEvent.setObject(oilCommodityExchangeEntity);
                baseEvent.setEventId(10203);
            } else {
                String errMsg = resJson.optString("msg");
                baseEvent.setEventId(10204);
                baseEvent.setMsg(errMsg);
            }
            // Set after the id is chosen, so it applies to both the 10203 and the 10204 branch.
            baseEvent.setPosition(position);
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10204);
            baseEvent.setMsg("商品兑换接口请求失败");
            EventBus.getDefault().post(baseEvent);
        }
    }

}
