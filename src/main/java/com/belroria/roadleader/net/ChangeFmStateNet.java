/*
 * Sends a JSON body with the user id, state and topic, and turns the reply into one event; the
 * reply's result field picks the list event or the failure event. The optional next station is
 * held from construction until a successful reply. It is posted only after the list event, so
 * subscribers see the new station list before the next station arrives. A transport failure, a
 * non-zero result and an unreadable reply all post the same failure id.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switches the anchor's radio live state (1 on, 0 off) with its topic. Success posts 8088 with the
 * station list of the reply, anything else 8089. When a next station is given (leaving one live
 * station for another), it is posted after a successful switch so that it starts playing.
 */
public class ChangeFmStateNet extends BaseProtocol {
    private String TAG = ChangeFmStateNet.class.getSimpleName();
    private String userid;
    private int state;
    private String topic;
    /**
     * Null when the three-argument constructor is used, and then nothing extra is posted on
     * success.
     */
    private FMBean nextFmBean;

    public ChangeFmStateNet(String userid, int state, String topic) {
        this.userid = userid;
        this.state = state;
        this.topic = topic;
    }

    public ChangeFmStateNet(String userid, int state, String topic, FMBean nextFmBean) {
        this(userid, state, topic);
        this.nextFmBean = nextFmBean;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "token");
            jsonObject.put("userid", userid);
            jsonObject.put("state", state);
            jsonObject.put("topic", topic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "fm_lw_4101";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8089);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String resStr = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + resStr);
            JSONObject resJson = new JSONObject(resStr);
            // A missing result field counts as -1, so a reply without it is a failure, and its des
            // text goes out as the event's msg.
            if (resJson.optInt("result", -1) == 0) {
                ArrayList<FMBean> fmList = new ArrayList<>();
                JSONArray array = resJson.optJSONArray("list");
                // A missing list gives an empty list instead of an error; each element goes
                // through FMBean.fromJson in reply order.
                for (int i = 0; array != null && i < array.length(); i++) {
                    fmList.add(FMBean.fromJson(array.optJSONObject(i)));
                }
                baseEvent.setObject(fmList);
                baseEvent.setEventId(8088);
            } else {
                baseEvent.setEventId(8089);
                baseEvent.setMsg(resJson.optString("des"));
            }
            EventBus.getDefault().post(baseEvent);
            // Checked after posting, so the follow-up station is never sent when the switch
            // failed.
            if (baseEvent.getEventId() == 8088 && nextFmBean != null) {
                EventBus.getDefault().post(nextFmBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(8089);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
