/*
 * Deletes the channel identified by pd_id on the J_Config server, using the current session and
 * c_s values. The list position supplied by the caller is never sent. It is kept only to be handed
 * back with the result. When the reply's "rc" is "0", it posts 20006 with the position as the
 * event object and the pd_id as the message. A nonzero code or a failed request posts 20007.
 */
package com.belroria.roadleader.net;

import com.sd.config.J_Config;
import com.belroria.roadleader.bean.eventbus.BaseEvent;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除频道
 */
public class DeleteChannelNet extends BaseProtocol {

    String pdId = "";
    int position = -1;

    public DeleteChannelNet(String pdId, int position) {
        this.pdId = pdId;
        this.position = position;
    }

    @Override
    String getUrl() {
        return J_Config.get().getServer() + "hd_cspd_pddelete_1_0.do";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid", J_Config.get().getSession());
            jsonObject.put("c_s", String.valueOf(J_Config.get().getCS()));
            jsonObject.put("pd_id", pdId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(20007);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            JSONObject jsonObject = new JSONObject(response.body().string());
            String rc = jsonObject.optString("rc");
            BaseEvent baseEvent = new BaseEvent();
            if (rc.equals("0")) {
                baseEvent.setEventId(20006);
                // Returning both the position and pdId lets the subscriber match this result to
                // the item it asked to delete. For example, position 3 with id "abc" identifies
                // exactly one row.
                baseEvent.setObject(position);
                baseEvent.setMsg(pdId);
            } else {
                baseEvent.setEventId(20007);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
