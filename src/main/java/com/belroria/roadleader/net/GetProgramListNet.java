/*
 * Fetches the program schedule of one FM station identified by rid. The request body sends rid
 * with a fixed token, and Gson turns each element of the reply's list array into a ProgramBean.
 * The outcome goes out on the default EventBus: event 8084 with the list on success, or event 8085
 * with a message on failure. Unlike the live list, the URL is built from getHost(), and the status
 * field is a numeric result instead of rc.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.ProgramBean;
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
 * 获取fm节目单详情列表
 */
public class GetProgramListNet extends BaseProtocol {
    private String TAG = GetProgramListNet.class.getSimpleName();

    //fm id号
    private int rid;

    public GetProgramListNet(int rid) {
        this.rid = rid;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The token is always the literal "t"; only rid changes between requests.
            jsonObject.put("token", "t");
            jsonObject.put("rid", rid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "fm_get_program";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent mBaseEvent = new BaseEvent();
        mBaseEvent.setEventId(8085);
        mBaseEvent.setMsg("获取节目单详情失败");
        EventBus.getDefault().post(mBaseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent mBaseEvent = new BaseEvent();
        try {
            String json = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + json);
            JSONObject res = new JSONObject(json);
            // optInt returns 0 when result is missing or not numeric, so such a reply also counts
            // as success.
            if (res.optInt("result") == 0) {
                ArrayList<ProgramBean> list = new ArrayList<>();
                // A missing list array gives an empty list, which is still posted as success with
                // event 8084.
                JSONArray fmlst = res.optJSONArray("list");
                Gson gson = new Gson();
                if (fmlst != null) {
                    for (int i = 0; i < fmlst.length(); i++) {
                        JSONObject o = fmlst.optJSONObject(i);
                        // A non-object element makes optJSONObject return null, so toString throws
                        // and the catch posts event 8085.
                        String content = o.toString();
                        ProgramBean bean = gson.fromJson(content, ProgramBean.class);
                        list.add(bean);
                    }
                }
                mBaseEvent.setEventId(8084);
                mBaseEvent.setObject(list);
            } else {
                mBaseEvent.setEventId(8085);
                // The server's msg is used when present; otherwise the fixed failure text is used.
                mBaseEvent.setMsg(res.optString("msg", "获取节目单详情失败"));
            }
            EventBus.getDefault().post(mBaseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            mBaseEvent.setEventId(8085);
            mBaseEvent.setMsg("获取节目单详情失败");
            EventBus.getDefault().post(mBaseEvent);
        }
    }
}
