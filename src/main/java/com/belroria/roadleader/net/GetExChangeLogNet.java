/*
 * Posts a JSON request with a user id, a page size and one id cursor to the "fm_lw_4006" endpoint,
 * then turns the reply into a single BaseEvent on the default EventBus. getRequestBody builds the
 * body from the three constructor fields. One of the two response hooks then reports the outcome:
 * event 8131 for a zero "result", and event 8132 with a message for a server error, a transport
 * failure or a parse exception.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.ExchangeLogEntity;
import com.belroria.roadleader.net.base.RequestBodyWithoutCharset;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetExChangeLogNet extends BaseProtocol {

    private String TAG = GetExChangeLogNet.class.getSimpleName();
    private String userid;
    private int limit;
    private int maxid;

    public GetExChangeLogNet(String userid, int limit, int maxid) {
        this.userid = userid;
        this.limit = limit;
        this.maxid = maxid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("limit", limit);
            // The key name depends on the cursor value. A cursor of 0 is sent as "maxid": 0, while
            // any other value, for example 120, is sent as "minid": 120 with no "maxid" key.
            if (maxid == 0) {
                jsonObject.put("maxid", maxid);
            } else {
                jsonObject.put("minid", maxid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e(TAG, "RequestBody: " + jsonObject.toString());
        return RequestBodyWithoutCharset.create(jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "fm_lw_4006";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure: " + response);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8132);
        baseEvent.setMsg("获取兑换明细失败");
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            // optInt returns 0 when "result" is absent, so a reply without that key counts as
            // success.
            if (resJson.optInt("result") == 0) {
                JSONArray array = resJson.optJSONArray("list");
                // With an empty or missing "list" the 8131 event still goes out but carries no
                // object, so subscribers must handle a null payload.
                if (array != null && array.length() > 0) {
                    Gson gson = new Gson();
                    // Gson maps the whole reply, not just the list, onto ExchangeLogEntity.
                    ExchangeLogEntity exchangeLogEntity = gson.fromJson(resJson.toString(), ExchangeLogEntity.class);
                    baseEvent.setObject(exchangeLogEntity);
                }
                baseEvent.setEventId(8131);
            } else {
                baseEvent.setEventId(8132);
                baseEvent.setMsg(resJson.optString("msg", "获取兑换明细失败"));
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(8132);
            baseEvent.setMsg("解析错误");
            EventBus.getDefault().post(baseEvent);
        }
    }
}
