/*
 * Posts a JSON body with the session and cs values from J_Config plus the channel id, and accepts
 * only a reply whose rc field is "0". One instance can be reused: queryChannelUserInfo replaces
 * the channel id and starts the request. Both events carry whichever id the field holds when the
 * reply is handled. The callback gets the parsed entity before the 7052 event is posted, so a
 * direct listener sees it before EventBus subscribers do.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.ChannelUserInfoEntity;
import com.belroria.roadleader.utils.LogUtils;
import com.sd.config.J_Config;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries a talk channel's members (online count and users). The result goes to the callback, when
 * one is set, and is posted as 7052 tagged with the channel id; a failure posts 7053. Replies come
 * on the worker thread, so the callback hands them to its own handler.
 */
public class ChannelUserInfoNet extends BaseProtocol {
    private String TAG = ChannelUserInfoNet.class.getSimpleName();
    private String channelId;
    /**
     * May be null, and then only the event is posted; the setter can swap it between queries.
     */
    private OnChannelUserCallback onChannelUserCallback;

    public interface OnChannelUserCallback {
        void onGetChannelUserCallback(ChannelUserInfoEntity entity);
    }

    public ChannelUserInfoNet(String channelId, OnChannelUserCallback onChannelUserCallback) {
        this.channelId = channelId;
        this.onChannelUserCallback = onChannelUserCallback;
    }

    public void setOnChannelUserCallback(OnChannelUserCallback onChannelUserCallback) {
        this.onChannelUserCallback = onChannelUserCallback;
    }

    /**
     * Events carry the id held at reply time, so a reply maps to its channel only while one query
     * per instance is in flight.
     */
    public void queryChannelUserInfo(String channelId) {
        this.channelId = channelId;
        execute(false);
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid", J_Config.get().getSession());
            jsonObject.put("pd_id", channelId);
            jsonObject.put("c_s", String.valueOf(J_Config.get().getCS()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getRequestBody:pd_id=" + channelId);
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return J_Config.get().getServer() + "yh_cy_pduser_list_1_0.do";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure response=" + response + ";e=" + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7053);
        baseEvent.setTag(channelId);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess body=" + body);
            JSONObject jsonObject = new JSONObject(body);
            // A missing rc defaults to "500", so only an explicit "0" counts as success. Anything
            // else goes through onReqFailure with no exception and posts 7053.
            if (!"0".equals(jsonObject.optString("rc", "500"))) {
                onReqFailure(response, null);
                return;
            }
            ChannelUserInfoEntity entity = new ChannelUserInfoEntity(jsonObject);
            if (onChannelUserCallback != null) {
                onChannelUserCallback.onGetChannelUserCallback(entity);
            }
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7052);
            baseEvent.setTag(channelId);
            baseEvent.setObject(entity);
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            // This also catches exceptions thrown by the callback, so a throwing callback leads to
            // 7053 and no 7052 event.
            onReqFailure(response, e);
        }
    }
}
