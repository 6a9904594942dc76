/*
 * Fetches one page of gasoline charge history for a user and reports it over the default EventBus.
 * The body has the same userid, startno and pagesize keys as CheapChargeLogNet, but it goes to a
 * different path. The reply is handled the same way: 7039 carries a CheapChargeLogEntity when rc
 * is "0", and every other outcome, including read and parse errors, posts 7040 with no payload.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CheapChargeLogEntity;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CheapGasolineChargeLogNet extends BaseProtocol {

    private String userId;
    private int startno;
    private int pagesize;

    @Override
    String getUrl() {
        return "http://www.rechargehost.example/rooodad/hjy_czls";
    }

    public CheapGasolineChargeLogNet(String userId, int startno, int pagesize) {
        this.userId = userId;
        this.startno = startno;
        this.pagesize = pagesize;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("startno", startno);
            jsonObject.put("pagesize", pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent event = new BaseEvent();
        // Transport failures carry no payload and share the id of a rejected reply, so a
        // subscriber cannot tell a network error from a non-zero rc by the id alone.
        event.setEventId(7040);

        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            // The body can be read only once, so its text is kept in result and both the
            // JSONObject check and Gson work from the same string.
            String result = response.body().string();
            JSONObject jsonObject = new JSONObject(result);
            String rc = jsonObject.optString("rc");
            BaseEvent event = new BaseEvent();
            if (rc.equals("0")) {
                CheapChargeLogEntity log = new Gson().fromJson(result, CheapChargeLogEntity.class);
                event.setObject(log);
                // These ids match those of CheapChargeLogNet, so the event alone does not say
                // which of the two histories was requested.
                event.setEventId(7039);
            } else {
                event.setEventId(7040);
            }

            EventBus.getDefault().post(event);

        } catch (JSONException e) {
            BaseEvent event = new BaseEvent();
            event.setEventId(7040);

            EventBus.getDefault().post(event);

        } catch (IOException e) {
            BaseEvent event = new BaseEvent();
            event.setEventId(7040);

            EventBus.getDefault().post(event);
        }
    }

}
