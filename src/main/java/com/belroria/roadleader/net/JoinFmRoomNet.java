/*
 * Requests live FM room details for a city, and optionally for a specific fm_no, from a fixed
 * endpoint, then posts the outcome on the default EventBus. The body is built with Gson's
 * JsonObject, using the session taken from J_Config when the body is built. The reply's rc is
 * checked with org.json. When rc is "0" the whole reply is deserialized into an FMRoomBean and
 * posted with 8078. Any other rc, and any read or parse error, posts 8079 with a message.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sd.config.J_Config;
import com.belroria.roadleader.bean.FMRoomBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取 直播房间信息
 */
public class JoinFmRoomNet extends BaseProtocol {

    public static final String TAG = JoinFmRoomNet.class.getSimpleName();

    private String sid;
    private String city_code;
    private String fm_no;

    public JoinFmRoomNet(String sid, String city_code, String fm_no) {
        this.sid = sid;
        this.city_code = city_code;
        this.fm_no = fm_no;
    }

    @Override
    String getUrl() {
        return "http://fm.livehost.example/rooodad/yh_cy_fmuser_op_1_0.do";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8079);
        baseEvent.setMsg("获取直播房间信息失败");
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    protected RequestBody getRequestBody() {
        JsonObject js = new JsonObject();
        // The sid value sent is the current J_Config session, read each time the body is built.
        js.addProperty("sid", J_Config.get().getSession());
        js.addProperty("citycode", city_code);
        // fm_no is sent only when StringUtils.isValid accepts it. Otherwise the server receives
        // just sid and citycode.
        if (StringUtils.isValid(fm_no)) {
            js.addProperty("fm_no", fm_no);
        }
        LogUtils.d(TAG, "getRequestBody:" + js.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, js.toString());
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String strResponse = response.body().string();
            Log.d(TAG, "onReqSuccess: " + strResponse);
            JSONObject restJson = new JSONObject(strResponse);
            Gson gson = new Gson();
            BaseEvent baseEvent = new BaseEvent();
            // A reply without rc defaults to "500", so it is never taken for success.
            if ("0".equals(restJson.optString("rc", "500"))) {
                //成功
                FMRoomBean bean = gson.fromJson(strResponse, FMRoomBean.class);
                baseEvent.setEventId(8078);
                baseEvent.setObject(bean);
            } else {
                //失败
                baseEvent.setEventId(8079);
                // The server's des text is used when present, otherwise a generic failure message.
                baseEvent.setMsg(restJson.optString("des", "获取直播房间信息失败!"));
            }
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            e.printStackTrace();
            // Read and JSON errors go through onReqFailure, so they post the same 8079 event and
            // fixed message as a transport failure.
            onReqFailure(response, e);
        } catch (JSONException e) {
            e.printStackTrace();
            onReqFailure(response, e);
        }
    }
}
