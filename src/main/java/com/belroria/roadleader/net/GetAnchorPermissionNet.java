/*
 * Asks whether a uid has anchor rights and writes the answer into the shared user object held by
 * RoadApplication before posting 8151 or 8152 on EventBus. When result is 0 it copies fm_type,
 * fm_canvideo and fm_canaudio from the reply's info object and sets the anchor flag to true. Any
 * other result sets the flag to false. The event carries no data, so subscribers to 8151 read the
 * updated values from that user object.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAnchorPermissionNet extends BaseProtocol {
    private String TAG = GetAnchorPermissionNet.class.getSimpleName();
    private String uid;

    public GetAnchorPermissionNet(String uid) {
        this.uid = uid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "token");
            jsonObject.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "fm_lw_4108";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8152);

        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String resStr = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + resStr);
            JSONObject resJson = new JSONObject(resStr);
            // optInt gives 0 for a missing result, so such a reply is handled as a grant.
            if (resJson.optInt("result") == 0) {
                JSONObject object = resJson.optJSONObject("info");
                // optInt gives 0 for any missing field, e.g. an info of {"fm_type":2} leaves
                // fm_canvideo and fm_canaudio at 0.
                int fm_type = object.optInt("fm_type");
                int fm_canvideo = object.optInt("fm_canvideo");
                int fm_canaudio = object.optInt("fm_canaudio");
                // All four values are written before the post, so a subscriber that handles 8151
                // already sees them set.
                RoadApplication.getInstance().mUser.setFm_type(fm_type);
                RoadApplication.getInstance().mUser.setFm_canvideo(fm_canvideo);
                RoadApplication.getInstance().mUser.setFm_canaudio(fm_canaudio);
                RoadApplication.getInstance().mUser.setAnchor(true);
                baseEvent.setEventId(8151);
            } else {
                // A non-zero result clears only the anchor flag; type and capability values left
                // by an earlier grant stay as they were.
                RoadApplication.getInstance().mUser.setAnchor(false);
                baseEvent.setEventId(8152);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(8152);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
