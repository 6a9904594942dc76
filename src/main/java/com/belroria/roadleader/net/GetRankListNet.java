/*
 * Fetches one page of a ranking list for a user, filtered by type and area around a GPS point,
 * using getFMHost rather than getHost for the URL. getRequestBody serializes the constructor
 * fields as JSON. onReqSuccess maps a result-0 reply with Gson to RankEntity and posts 10207;
 * otherwise it posts 10208 with the server's msg or a default text. Every event carries the type
 * as its tag, so subscribers can tell which board the answer belongs to.
 */
package com.belroria.roadleader.net;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.RankEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取总榜
 */
public class GetRankListNet extends BaseProtocol {
    private static final String TAG = GetRankListNet.class.getSimpleName();
    private String userid;    // 用户id
    private int area;
    private String gps;//gps格式，示例：“114.135325,30.512987”
    private int start;//起始页
    private int limit;//分页大小
    private int type;

    public GetRankListNet(String userid, int type, int area, String gps, int start, int limit) {
        this.userid = userid;
        this.type = type;
        this.area = area;
        this.gps = gps;
        this.start = start;
        this.limit = limit;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("type", type);
            jsonObject.put("token", "token");
            jsonObject.put("area", area);
            jsonObject.put("gps", gps);
            jsonObject.put("start", start);
            jsonObject.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getRequestBody:" + jsonObject.toString());
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
        return requestBody;
    }

    @Override
    String getUrl() {
        return getFMHost() + "lwyhz06";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqSuccess: " + response);
        BaseEvent event = new BaseEvent();
        // The tag is the decimal text of type; for example type 2 gives "2".
        event.setTag("" + type);
        event.setEventId(10208);
        event.setMsg("获取排行榜失败");
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent event = new BaseEvent();
        try {
            String str = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + str);
            JSONObject json = new JSONObject(str);
            // Set before the result check so the tag is present in both branches.
            event.setTag("" + type);
            int result = json.optInt("result");
            // optInt gives 0 for a missing result, so such a reply goes to Gson as a success.
            if (result == 0) {
                Gson gson = new Gson();
                RankEntity rankEntity = gson.fromJson(json.toString(), RankEntity.class);
                event.setEventId(10207);
                event.setObject(rankEntity);
            } else {
                event.setEventId(10208);
                // The default text is used only when msg is absent or null.
                event.setMsg(json.optString("msg", "获取排行榜失败"));
            }
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
            // Set again because an exception while reading or parsing the body skips the earlier
            // setTag.
            event.setTag("" + type);
            event.setEventId(10208);
            event.setMsg("获取排行榜失败");
            EventBus.getDefault().post(event);
        }
    }
}
