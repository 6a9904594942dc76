/*
 * Queries "fm_user_station" for a user's follow state and reports the result on the default
 * EventBus. The rid test decides both the request and every event id. A specific rid gives 8092 on
 * success or 8093 on failure, while rid -1 gives 8094 or 8095. Each list element is turned into an
 * FMBean by FMBean.getFocusState and posted together as a List.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取状态，rid为-1，为获取所有关注
 */

public class GetFocusStateNet extends BaseProtocol {

    private String TAG = GetFocusStateNet.class.getSimpleName();
    private String userid;
    /**
     * The -1 initializer is always overwritten by the constructor, so -1 applies only when a
     * caller passes it.
     */
    private int rid = -1;

    public GetFocusStateNet(String userid, int rid) {
        this.userid = userid;
        this.rid = rid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "ggsddu");
            jsonObject.put("userid", userid);
            // With rid -1 the "rid" key is left out entirely rather than sent as -1.
            if (rid != -1) {
                jsonObject.put("rid", rid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "fm_user_station";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        // A transport failure uses the same rid split as the parsing paths, so a subscriber
        // waiting on one mode never receives the other mode's ids.
        if (rid != -1) {
            baseEvent.setEventId(8093);
        } else {
            baseEvent.setEventId(8095);
        }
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
                JSONArray array = resJson.optJSONArray("list");
                // A missing "list" on success yields an empty list, never a null object.
                List<FMBean> fmBeanList = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        FMBean fmBean = FMBean.getFocusState(jsonObject);
                        fmBeanList.add(fmBean);
                    }
                }
                baseEvent.setObject(fmBeanList);
                if (rid != -1) {
                    baseEvent.setEventId(8092);
                } else {
                    baseEvent.setEventId(8094);
                }
            } else {
                // A non-zero "result" posts the failure id of the current mode with no object
                // attached.
                if (rid != -1) {
                    baseEvent.setEventId(8093);
                } else {
                    baseEvent.setEventId(8095);
                }
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // A null body or malformed JSON is mapped to the same mode-specific failure id, 8093
            // or 8095.
            e.printStackTrace();
            if (rid != -1) {
                baseEvent.setEventId(8093);
            } else {
                baseEvent.setEventId(8095);
            }
            EventBus.getDefault().post(baseEvent);
        }

    }
}
