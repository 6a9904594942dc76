/*
 * Requests home data for the given userid, fmid and type from "fm_get_lkhb_home_new" and reports
 * it through the default EventBus. The body holds a fixed token plus the three constructor values.
 * A zero "result" posts event 9003 carrying a RedPacketBean that Gson maps from the whole reply. A
 * non-zero result, a transport failure or any parse exception posts event 9004 with no object and
 * no message.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFMLkhbHomeProtocol extends BaseProtocol {

    public static final String TAG = GetFMLkhbHomeProtocol.class.getSimpleName();
    private String userid;
    private String fmid;
    private int type;

    public GetFMLkhbHomeProtocol(String userid, String fmid, int type) {
        this.userid = userid;
        this.fmid = fmid;
        this.type = type;
    }

    @Override
    String getUrl() {
        return getHost() + "fm_get_lkhb_home_new";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "loveRedB");
            jsonObject.put("userid", userid);
            jsonObject.put("fmid", fmid);
            // type is passed through unchanged; nothing here checks its range.
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "response: " + response);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(9004);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            // No "list" check is made here, so every zero-result reply is mapped and attached,
            // even one with empty fields. A missing "result" key also reads as 0.
            if (resJson.optInt("result") == 0) {
                Gson gson = new Gson();
                RedPacketBean redPacketBean = gson.fromJson(resJson.toString(), RedPacketBean.class);
                baseEvent.setObject(redPacketBean);
                baseEvent.setEventId(9003);
            } else {
                baseEvent.setEventId(9004);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(9004);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
