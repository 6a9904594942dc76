/*
 * Fetches rule content for a user and posts the outcome on the default EventBus. The request body
 * is the JSON object holding only userid, created through RequestBodyWithoutCharset rather than
 * RequestBody.create with MEDIA_TYPE_JSON. A result of 0 posts 8133, with a Gson-mapped RuleEntity
 * attached only when the reply's list is non-empty. Other results and transport failures post
 * 8134, and parse errors post 8134 with a message.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.RuleEntity;
import com.belroria.roadleader.net.base.RequestBodyWithoutCharset;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRuleNet extends BaseProtocol {
    private String TAG = GetRuleNet.class.getSimpleName();
    private String userid;


    public GetRuleNet(String userid) {
        this.userid = userid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e(TAG, "RequestBody: " + jsonObject.toString());
        // The content is the same JSON text the other requests send; only the body factory
        // differs.
        return RequestBodyWithoutCharset.create(jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "fm_lw_4008";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure: " + response);
        BaseEvent event = new BaseEvent();
        event.setEventId(8134);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject json = new JSONObject(body);
            int result = json.optInt("result");
            if (result == 0) {
                JSONArray jsonArray = json.optJSONArray("list");
                // A missing or empty list still reports success as 8133, but with no object set on
                // the event.
                if (jsonArray != null && jsonArray.length() > 0) {
                    Gson gson = new Gson();
                    // Gson maps the whole reply, not just the list array.
                    RuleEntity ruleEntity = gson.fromJson(json.toString(), RuleEntity.class);
                    event.setObject(ruleEntity);
                }
                event.setEventId(8133);
            } else {
                event.setEventId(8134);
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            event.setEventId(8134);
            // Only this parse-error path sets a message; the other 8134 paths post without one.
            event.setMsg("解析错误");
            EventBus.getDefault().post(event);
        }
    }
}
