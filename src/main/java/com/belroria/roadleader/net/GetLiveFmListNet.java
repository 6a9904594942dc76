/*
 * Fetches the live FM list. The request body carries only the recommendation flag. The reply's
 * fmlst array is turned into LiveFmBean objects with Gson, and the outcome is posted on the
 * default EventBus. Success posts event 8086 with the list as its object. A network failure, an rc
 * other than "0", or a read or parse exception posts event 8087 with a message instead.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.LiveFmBean;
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
 * 获取直播fm列表
 */
public class GetLiveFmListNet extends BaseProtocol {
    private String TAG = GetLiveFmListNet.class.getSimpleName();
    //1推荐，0其他
    private int recommendation;

    public GetLiveFmListNet(int recommendation) {
        this.recommendation = recommendation;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recommendation", recommendation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return"https://fm.service.example/app/yh_cy_get_fmlst_1_0.do";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent mBaseEvent = new BaseEvent();
        mBaseEvent.setEventId(8087);
        mBaseEvent.setMsg("获取列表失败");
        EventBus.getDefault().post(mBaseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent mBaseEvent = new BaseEvent();
        try {
            String json = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + json);
            JSONObject res = new JSONObject(json);
            // rc is compared as a string with default "500", so a reply without rc fails.
            // optString turns a numeric 0 into "0", so both 0 and "0" count as success.
            if (res.optString("rc", "500").equals("0")) {
                ArrayList<LiveFmBean> list = new ArrayList<>();
                // A missing or non-array fmlst leaves the list empty, and the reply is still
                // reported as success with event 8086.
                JSONArray fmlst = res.optJSONArray("fmlst");
                Gson gson = new Gson();
                if (fmlst != null) {
                    for (int i = 0; i < fmlst.length(); i++) {
                        JSONObject o = fmlst.optJSONObject(i);
                        // Each element is re-serialized to text and handed to Gson. A non-object
                        // element makes optJSONObject return null, so toString throws and the
                        // catch below posts event 8087.
                        String content = o.toString();
                        LiveFmBean bean = gson.fromJson(content, LiveFmBean.class);
                        list.add(bean);
                    }
                }
                mBaseEvent.setEventId(8086);
                mBaseEvent.setObject(list);
            } else {
                mBaseEvent.setEventId(8087);
                // The server's msg is used when present; otherwise the fixed failure text is used.
                mBaseEvent.setMsg(res.optString("msg", "获取列表失败"));
            }
            EventBus.getDefault().post(mBaseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            mBaseEvent.setEventId(8087);
            mBaseEvent.setMsg("获取列表失败");
            EventBus.getDefault().post(mBaseEvent);
        }
    }
}
