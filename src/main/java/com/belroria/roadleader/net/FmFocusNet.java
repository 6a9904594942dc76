/*
 * Sends an add or delete action for rid, with userid and type, and posts the outcome on EventBus.
 * The constructor fixes all four values, and getRequestBody sends them as JSON to getHost() plus
 * the endpoint path. Result ids come in pairs chosen by action: ADD gives 8090 on success and 8091
 * on failure, and any other action gives 8103 and 8104.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FmFocusNet extends BaseProtocol {

    private String userid;
    private int rid;
    private int type;
    private String action;

    //取消和添加状态
    public static final String ADD = "add";
    /**
     * Expected values for action. Only ADD is tested in the handlers, so any other string, DEL
     * included, takes the delete ids.
     */
    public static final String DEL = "del";

    private String TAG = FmFocusNet.class.getSimpleName();

    public FmFocusNet(String userid, int rid, int type, String action) {
        this.userid = userid;
        this.rid = rid;
        this.type = type;
        this.action = action;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "FM_FOCUS_TOKEN");
            jsonObject.put("userid", userid);
            jsonObject.put("rid", rid);
            jsonObject.put("type", type);
            jsonObject.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "fm_user_action";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent event = new BaseEvent();
        // A failed request posts the matching failure id without the rid tag that onReqSuccess
        // sets.
        if (action.equals(ADD)) {
            event.setEventId(8091);
        } else {
            event.setEventId(8104);
        }

        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        // Set before the try, so every event from this method carries rid, the catch path
        // included; e.g. rid 42 gives tag "42".
        event.setTag(rid + "");

        try {
            String result = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + result);
            JSONObject jsonObject = new JSONObject(result);
            // A missing or non-numeric "result" gives 0 from optInt and counts as success.
            int resultState = jsonObject.optInt("result");
            if (resultState == 0) {
                //成功
                if (action.equals(ADD)) {
                    event.setEventId(8090);
                } else {
                    event.setEventId(8103);
                }
            } else {
                //失败
                if (action.equals(ADD)) {
                    event.setEventId(8091);
                } else {
                    event.setEventId(8104);
                }
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            //失败
            if (action.equals(ADD)) {
                event.setEventId(8091);
            } else {
                event.setEventId(8104);
            }
            EventBus.getDefault().post(event);
        }
    }
}
