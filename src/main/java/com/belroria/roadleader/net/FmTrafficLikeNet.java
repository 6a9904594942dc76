/*
 * Sends a LIKE or REPORT action for the traffic item rcID and tells subscribers the result.
 * getRequestBody puts userid, rcID and action into a JSON body sent to getHost() plus the endpoint
 * path. Each response hook fills one BaseEvent with the rcID tag, an id and an action-specific
 * message. Success depends on the server's "result" field being 0.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Likes or reports a traffic item; both actions share event 8098 for success and 8099 for failure,
 * told apart by the message text. Each event's tag is the item's rcID.
 */
public class FmTrafficLikeNet extends BaseProtocol {

    private String userid;
    private int rcID;
    private int action;

    //点赞和举报
    public static final int LIKE = 1;
    /**
     * Only LIKE is tested in the handlers, so any other action value, not just REPORT, gets the
     * report messages.
     */
    public static final int REPORT = 2;

    private String TAG = FmTrafficLikeNet.class.getSimpleName();

    public FmTrafficLikeNet(String userid, int rcID, int action) {
        this.userid = userid;
        this.rcID = rcID;
        this.action = action;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "FM_TRAFFIC_LIKE_TOKEN");
            jsonObject.put("userid", userid);
            jsonObject.put("rcID", rcID);
            jsonObject.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "fm_hblk_action";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent event = new BaseEvent();
        // The tag is set on this path too, so a request that never got a reply can still be
        // matched to its item.
        event.setTag(String.valueOf(rcID));
        event.setEventId(8099);
        if (action == LIKE) {
            // The message is user-facing text: the like-failure string for LIKE and the
            // report-failure string otherwise.
            event.setMsg("点赞失败");
        } else {
            event.setMsg("举报失败");
        }

        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        event.setTag(String.valueOf(rcID));
        try {
            String result = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + result);
            JSONObject jsonObject = new JSONObject(result);
            // optInt returns 0 for a missing or non-numeric "result", so such a reply reports
            // success. By contrast, a reply of {"result":3} gives 8099 with the failure text.
            int resultState = jsonObject.optInt("result");
            if (resultState == 0) {
                //成功
                event.setEventId(8098);
                if (action == LIKE) {
                    event.setMsg("点赞成功");
                } else {
                    event.setMsg("举报成功");
                }

            } else {
                //失败
                event.setEventId(8099);
                if (action == LIKE) {
                    event.setMsg("点赞失败");
                } else {
                    event.setMsg("举报失败");
                }
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            //失败
            event.setEventId(8099);
            if (action == LIKE) {
                event.setMsg("点赞失败");
            } else {
                event.setMsg("举报失败");
            }

            EventBus.getDefault().post(event);
        }
    }
}
