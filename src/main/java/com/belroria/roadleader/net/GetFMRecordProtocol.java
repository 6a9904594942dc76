/*
 * Loads one page of records for an fmID from "fm_get_yylk_new" and reports it on the default
 * EventBus. The action value chooses whether the id cursor is sent as "maxid" or "minid". type
 * both goes into the request and later selects the success event: 8100 for type 0 and 8101 for any
 * other value. A non-zero result, a transport failure or a parse exception posts 8102 for every
 * type.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.RedPacketBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFMRecordProtocol extends BaseProtocol {

    public static final String TAG = GetFMRecordProtocol.class.getSimpleName();
    private int fmid;
    private int limit;
    private int maxid;
    private int type;
    private int action;//0 时按 maxid 查询，否则按 minid

    public GetFMRecordProtocol(int fmid, int limit, int maxid, int type,int action) {
        this.fmid = fmid;
        this.limit = limit;
        this.maxid = maxid;
        this.type = type;
        this.action = action;
    }

    @Override
    String getUrl() {
        return getHost() + "fm_get_yylk_new";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "xiaohongBendan");
            jsonObject.put("fmID", fmid);
            jsonObject.put("limit", limit);
            // The single maxid field feeds both keys. For example, action 1 with maxid 50 sends
            // "minid": 50 and no "maxid" key.
            if (action == 0) {
                jsonObject.put("maxid", maxid);
            } else {
                jsonObject.put("minid", maxid);
            }
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "RequestBody: " + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "response: " + response);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8102);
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
                JSONArray jsonArray = resJson.optJSONArray("list");
                // An empty or missing "list" still yields the 8100 or 8101 event, just without a
                // RedPacketBean, so the subscriber sees success with a null object.
                if (jsonArray != null && jsonArray.length() > 0) {
                    Gson gson = new Gson();
                    RedPacketBean redPacketBean = gson.fromJson(resJson.toString(), RedPacketBean.class);
                    baseEvent.setObject(redPacketBean);
                }
                // Splitting the success id by type lets subscribers tell replies for type 0 from
                // replies for other types. Failures share 8102 whatever the type.
                if (type == 0) {
                    baseEvent.setEventId(8100);
                } else {
                    baseEvent.setEventId(8101);
                }
            } else {
                baseEvent.setEventId(8102);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // Any exception here, such as a null body or malformed JSON, is reported as 8102 just
            // like a server-side error.
            e.printStackTrace();
            baseEvent.setEventId(8102);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
