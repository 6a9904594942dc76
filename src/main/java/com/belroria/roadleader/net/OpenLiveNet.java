/*
 * Asks the server to start a live broadcast and reports the outcome on the default EventBus as a
 * BaseEvent. The request body is JSON holding the session, the title and numbered image URLs. A
 * response with rc "0" posts event 8080 carrying a Bundle with the push URL and fm_no. Any other
 * rc, an unreadable or malformed body, or a call to onReqFailure posts event 8081 with a message,
 * so subscribers must handle both ids.
 */
package com.belroria.roadleader.net;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenLiveNet extends BaseProtocol {
    public static final String TAG = OpenLiveNet.class.getSimpleName();
    private String sid;
    private String title;
    private ArrayList<String> imgList;

    public OpenLiveNet(String sid, String title, ArrayList<String> imgList) {
        this.sid = sid;
        this.title = title;
        this.imgList = imgList;
    }

    @Override
    String getUrl() {
        return "https://live.roadservice.example/rooodad/yh_cy_fmlts_pub_1_0.do";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8081);
        baseEvent.setMsg("开启直播失败");
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    protected RequestBody getRequestBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("title", title);
        if (imgList != null) {
            // Keys are numbered from 1, so two URLs become chatimgurl1 and chatimgurl2; a null
            // list sends only sid and title.
            for (int i = 1; i <= imgList.size(); i++) {
                String s = imgList.get(i - 1);
                jsonObject.addProperty("chatimgurl" + i, s);
            }
        }
        LogUtils.d(TAG, "getRequestBody:" + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String res = response.body().string();
            Log.d(TAG, "onReqSuccess: " + res);
            JSONObject resJson = new JSONObject(res);
            BaseEvent baseEvent = new BaseEvent();
            // A missing rc defaults to "500" and so falls to the failure branch; only the exact
            // string "0" counts as success.
            if("0".equals(resJson.optString("rc", "500"))) {
                JSONObject jsonObject = resJson.optJSONObject("msg");
                String pushUrl = jsonObject.optString("push");
                String fm_no = jsonObject.optString("fm_no");
                Bundle bundle = new Bundle();
                bundle.putString("push",pushUrl);
                bundle.putString("fm_no",fm_no);
                baseEvent.setEventId(8080);
                baseEvent.setObject(bundle);
            }else {
                baseEvent.setEventId(8081);
                // The server's des text becomes the message when present, otherwise the default
                // text is used.
                baseEvent.setMsg(resJson.optString("des", "开启直播失败!"));
            }
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            e.printStackTrace();
            // Read and parse errors are routed to onReqFailure so subscribers still receive event
            // 8081 instead of no event at all.
            onReqFailure(response, e);
        } catch (JSONException e) {
            e.printStackTrace();
            onReqFailure(response, e);
        }
    }
}
