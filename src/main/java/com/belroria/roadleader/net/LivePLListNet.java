/*
 * Fetches comments for a live broadcast, reading from the given start record id, and hands the raw
 * parsed reply to subscribers. The body carries the session, the pdid, the start id and a fixed
 * ctsum of "20". A reply that parses as JSON is posted as event 6001 with the JSONObject as its
 * object. Any failure, including a body that is not JSON, posts 6002 with no object.
 */
package com.belroria.roadleader.net;

import com.sd.config.J_Config;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePLListNet extends BaseProtocol {

    private String TAG = LivePLListNet.class.getSimpleName();
    private String sid;
    private String pdid;
    private String start_id; //开始读取记录的节点的ID

    public LivePLListNet(String sid, String pdid, String start_id) {
        this.sid = sid;
        this.pdid = pdid;
        this.start_id = start_id;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid", J_Config.get().getSession());
            jsonObject.put("c_s", "4");

            jsonObject.put("pdid", pdid);
            jsonObject.put("ltype", "1");
            jsonObject.put("start_id", start_id);
            jsonObject.put("ctsum", "20");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Serialised before sid is removed, so the request keeps the session and only the logged
        // copy drops it.
        String json = jsonObject.toString();
        // the session id is kept out of the log
        jsonObject.remove("sid");
        LogUtils.d(TAG, "jsonObject=" + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, json);
    }

    @Override
    String getUrl() {
        return "http://live.roadapp.example/rooodad/hd_live_getpllist_1_0.do";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure response=" + response + ";e=" + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(6002);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String body = response.body().string();

            String message = response != null ? "Code:" + response.code() + ",Message:" + response.message() + ",Response body:" + body : "Request Error!";
            LogUtils.d(TAG, message);
            if (response != null) {
                // No fields are checked here, so a valid JSON reply that reports an error is still
                // posted as 6001, and subscribers must inspect the object themselves.
                JSONObject jsonObject = new JSONObject(body);
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setObject(jsonObject);
                baseEvent.setEventId(6001);
                EventBus.getDefault().post(baseEvent);
            } else {
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setEventId(6002);
                EventBus.getDefault().post(baseEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(6002);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
