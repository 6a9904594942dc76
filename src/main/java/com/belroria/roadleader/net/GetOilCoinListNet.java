/*
 * Requests one page of income and expense details from the host given by getFMHost and posts the
 * outcome on the default EventBus. The constructor's user id, type, limit and time all go into the
 * JSON body. Each event is tagged with the type as a string, so a subscriber that issued several
 * requests for different types can match each reply to its request. Id 10211 carries an
 * OilCoinList, and 10212 carries a failure message.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.OilCoinList;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOilCoinListNet extends BaseProtocol {
    private static final String TAG = GetOilCoinListNet.class.getSimpleName();

    private String userid;
    private int type;
    private int limit;
    private String time;

    public GetOilCoinListNet(String userid,int type,int limit,String time) {
        this.userid = userid;
        this.type = type;
        this.limit = limit;
        this.time = time;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid",userid);
            jsonObject.put("token", "token");
            // type, time and limit are sent as given and are not checked here. A null time makes
            // put drop the key instead of throwing.
            jsonObject.put("type", type);
            jsonObject.put("time", time);
            jsonObject.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getRequestBody:" + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getFMHost() + "lwyhz08";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqSuccess: " + response);
        BaseEvent baseEvent = new BaseEvent();
        // The failure callback sets the tag before anything else, so the subscriber can see which
        // type failed.
        baseEvent.setTag(type+"");
        baseEvent.setEventId(10212);
        baseEvent.setMsg("获取收支明细失败");
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String result = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + result);
            JSONObject resJson = new JSONObject(result);
            // The tag is set only after the body has parsed. If reading or parsing fails earlier,
            // the catch posts 10212 without it.
            baseEvent.setTag(type+"");
            // Because optInt defaults to 0, a reply without "result" is treated as success.
            int resultCode = resJson.optInt("result");
            if (0 == resultCode) {
                OilCoinList oilCoinList = new Gson().fromJson(resJson.toString(),OilCoinList.class);
                baseEvent.setEventId(10211);
                baseEvent.setObject(oilCoinList);
            } else {
                baseEvent.setEventId(10212);
                baseEvent.setMsg(resJson.optString("msg", "获取收支明细失败"));
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10212);
            baseEvent.setMsg("获取收支明细失败");
            EventBus.getDefault().post(baseEvent);
        }
    }
}
