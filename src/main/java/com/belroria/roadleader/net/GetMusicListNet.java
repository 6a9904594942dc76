/*
 * Requests a user's music list from the server and reports the outcome as a BaseEvent on the
 * default EventBus instead of returning it. The stored user id goes into a JSON body, getUrl adds
 * the endpoint name to getHost, and whichever BaseProtocol callback runs builds one event and
 * posts it. Subscribers tell outcomes apart by id: 10249 carries a MusicListEntity as its object,
 * and 10250 carries a failure message.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.MusicListEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:得到音乐列表
 */
public class GetMusicListNet extends BaseProtocol {
    private static final String TAG = GetMusicListNet.class.getSimpleName();

    private String userid;

    public GetMusicListNet(String userid) {
        this.userid = userid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException from put is only printed, so the body is still sent with whatever fields
        // went in before it.
        try {
            jsonObject.put("userid",userid);
            jsonObject.put("token", "token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getRequestBody:" + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "lwfm04";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqSuccess: " + response);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10250);
        baseEvent.setMsg("获取音乐列表失败");
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            // An exception from reading or parsing the body goes to the catch, which posts 10250
            // with the fixed message.
            String result = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + result);
            JSONObject resJson = new JSONObject(result);
            // optInt gives 0 when "result" is absent or not numeric, so a reply without that field
            // takes the success branch.
            int resultCode = resJson.optInt("result");
            if (0 == resultCode) {
                MusicListEntity musicListEntity = new Gson().fromJson(resJson.toString(), MusicListEntity.class);
                baseEvent.setEventId(10249);
                baseEvent.setObject(musicListEntity);

            } else {
                baseEvent.setEventId(10250);
                // The server's "msg" is passed on when present, and the fixed text is used
                // otherwise.
                baseEvent.setMsg(resJson.optString("msg", "获取音乐列表失败"));
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(10250);
            baseEvent.setMsg("获取音乐列表失败");
            EventBus.getDefault().post(baseEvent);
        }
    }
}
