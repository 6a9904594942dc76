/*
 * Fetches the exchangeable commodity list for a user at a gps position and posts it over EventBus.
 * A result of 0 maps the full reply to OilExchangeListEntity and posts it under 10201. Any other
 * result, a transport failure or a parse error posts 10202. A rejected request carries no message;
 * only the parse-error path sets one.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OilExchangeListEntity;
import com.belroria.roadleader.net.base.RequestBodyWithoutCharset;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OilExchangeListNet extends BaseProtocol {

    private String TAG = OilExchangeListNet.class.getSimpleName();

    private String userid;
    /**
     * Sent unchanged, in whatever format the caller passes.
     */
    private String gps;

    public OilExchangeListNet(String userid, String gps) {
        this.userid = userid;
        this.gps = gps;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "token");
            jsonObject.put("gps", gps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e(TAG, "RequestBody: " + jsonObject.toString());
        return RequestBodyWithoutCharset.create(jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwyhz09";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure: " + response);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10202);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String responseBody = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + responseBody);
            JSONObject resJson = new JSONObject(responseBody);
            // optInt yields 0 for a missing result, so such a reply is still mapped and posted as
            // 10201.
            if (resJson.optInt("result") == 0) {
                OilExchangeListEntity oilExchangeListEntity = new Gson().fromJson(responseBody, OilExchangeListEntity.class);
                baseEvent.setEventId(10201);
                baseEvent.setObject(oilExchangeListEntity);
            } else {
                baseEvent.setEventId(10202);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10202);
            baseEvent.setMsg("兑换商品列表获取接口请求失败");
            EventBus.getDefault().post(baseEvent);
        }
    }

}
