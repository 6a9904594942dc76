/*
 * Sends a single JSON field, the target user id under "touserid", to a fixed endpoint. The outcome
 * is reported only through EventBus, and every path posts a fresh BaseEvent. A reply whose "rc"
 * equals "0" posts 7013 with the reply's "msg" text. A failed request, a non-"0" code, an
 * unreadable body and unparseable JSON all post the same bare 7014, so a subscriber cannot tell
 * these cases apart.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionInfoNet extends BaseProtocol {

    private String mToUserId;

    public CollectionInfoNet(String mToUserId){
        this.mToUserId = mToUserId;
    }

    @Override
    String getUrl() {
        return "http://www.payment-host.example/rooodad/payment_projectQueryForSend";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The id is sent as given. A null id leaves "touserid" out of the body, because
            // org.json's put removes the key when the value is null.
            jsonObject.put("touserid", mToUserId);
            LogUtils.d("BaseProtocol", "jsonObject.toString()=" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7014);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            JSONObject jsonObject = new JSONObject(response.body().string());
            // optString yields an empty string when "rc" is missing, so such a reply fails the "0"
            // test below and counts as failure.
            String rc = jsonObject.optString("rc");
            BaseEvent baseEvent = new BaseEvent();
            if (rc.equals("0")) {
                String msg = jsonObject.optString("msg");
                baseEvent.setEventId(7013);
                baseEvent.setMsg(msg);
            } else {
                baseEvent.setEventId(7014);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7014);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7014);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
