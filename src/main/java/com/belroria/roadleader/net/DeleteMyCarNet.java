/*
 * Deletes one of the user's cars by sending the session id and car id to a fixed endpoint, then
 * reports on EventBus. A reply whose "rc" equals "0" posts 7074, tagged with the deleted car id. A
 * nonzero code, a failed request, or an unreadable or unparseable body each post 7075 without a
 * tag. Both ids come from the caller rather than from J_Config.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMyCarNet  extends BaseProtocol {

    private String sid;
    private String carid;

    @Override
    String getUrl() {
        return "http://user-host.example/rooodad/del_car_1_0.do";
    }

    public DeleteMyCarNet(String sid, String carid) {
        this.sid = sid;
        this.carid = carid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid", sid);
            jsonObject.put("carid", carid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7075);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String json = response.body().string();
            JSONObject jsonObject = new JSONObject(json);
            // optString gives an empty string when "rc" is missing, which fails the check and
            // falls through to 7075.
            String rc = jsonObject.optString("rc");
            BaseEvent baseEvent = new BaseEvent();
            if (rc.equals("0")) {
                baseEvent.setEventId(7074);
                // The car id goes in the tag, not the message, so a subscriber with several
                // deletes in flight can tell which car this result belongs to.
                baseEvent.setTag(carid);
            } else {
                baseEvent.setEventId(7075);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7075);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7075);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
