/*
 * Requests log entries for one fmid and t_key from "fm_redbags_log" and reports the result through
 * the default EventBus. The body holds a fixed token plus the two constructor ints. A zero
 * "result" posts event 8107, with a RedBagsDetailEntity attached only when the "rblogs" array has
 * at least one item. A non-zero result, a transport failure or any parse exception posts 8108 with
 * nothing attached.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.RedBagsDetailEntity;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFMRedPaketProtocol extends BaseProtocol {

    public static final String TAG = GetFMRedPaketProtocol.class.getSimpleName();
    private int fmid;
    private int t_key;
    public GetFMRedPaketProtocol(int fmid, int t_key) {
        this.fmid = fmid;
        this.t_key = t_key;
    }

    @Override
    String getUrl() {
        return getHost() + "fm_redbags_log";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "xiaogangSirenLe");
            jsonObject.put("fmid", fmid);
            // t_key is forwarded as given; this class applies no range or sign check to it.
            jsonObject.put("t_key", t_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "RequestBody: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "response: " + response);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8108);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            if (resJson.optInt("result") == 0) {
                // The presence check looks at "rblogs", not at "list" as the other paged requests
                // in this package do.
                JSONArray jsonArray = resJson.optJSONArray("rblogs");
                if (jsonArray != null && jsonArray.length() > 0) {
                    Gson gson = new Gson();
                    // Gson maps the full reply onto RedBagsDetailEntity, so the entity's fields
                    // are filled from the reply's top-level keys.
                    RedBagsDetailEntity redBagsDetailEntity = gson.fromJson(resJson.toString(), RedBagsDetailEntity.class);
                    baseEvent.setObject(redBagsDetailEntity);
                }
                // An empty or missing "rblogs" array still gives 8107, but with a null object.
                baseEvent.setEventId(8107);
            } else {
                baseEvent.setEventId(8108);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(8108);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
