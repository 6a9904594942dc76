/*
 * Searches channels by a key. The request carries the session id and c_s value from J_Config along
 * with the search key. The reply is parsed the same way as the pd list, field by field into
 * ChannelEntity objects. Success posts event 20004 with the list on the default EventBus. A
 * network failure, a non-zero rc, or a read or parse exception posts event 20005 with no message.
 * parseJson posts its own event, so the event created in onReqSuccess is only used when reading or
 * parsing the body fails.
 */
package com.belroria.roadleader.net;

import com.sd.config.J_Config;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.ChannelEntity;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchChannelNet extends BaseProtocol {
    private String TAG = SearchChannelNet.class.getSimpleName();
    private String searchkey;

    public SearchChannelNet(String searchkey) {
        this.searchkey = searchkey;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("sid", J_Config.get().getSession());
            jsonObject.put("c_s", String.valueOf(J_Config.get().getCS()));
            // With org.json, putting a null value removes the key, so a null search key is simply
            // left out of the body.
            jsonObject.put("searchkey", searchkey);
            LogUtils.d(TAG,"searchkey="+searchkey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return J_Config.get().getServer() + "hd_cspd_searchpd_1_0.do";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure response=" + response + ";e=" + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(20005);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess body=" + body);
            //解析JSON
            JSONObject jsonObject = new JSONObject(body);
            // Any exception thrown inside parseJson, such as from a non-object entry, is also
            // caught below and turns into event 20005.
            parseJson(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(20005);
            EventBus.getDefault().post(baseEvent);
        }
    }

    private void parseJson(JSONObject json) {
        BaseEvent baseEvent = new BaseEvent();
        // optInt gives 0 when rc is missing or not a number, so such a reply takes the success
        // branch.
        int result = json.optInt("rc");
        if (result == 0) {//成功
            List<ChannelEntity> channelEntities = new ArrayList<>();
            // A missing pd array yields an empty list, which is still reported as success with
            // event 20004.
            JSONArray items = json.optJSONArray("pd");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject object = items.optJSONObject(i);
                    // optString returns "" for an absent field, so entries with missing fields are
                    // still built and added.
                    String pd_id = object.optString("pd_id");
                    //pd名称
                    String pd_name = object.optString("pd_name");
                    //观看人数
                    String pd_ucount = object.optString("pd_ucount");
                    //是否在线直播 1 直播中 ，0 直播结束
                    String pd_online = object.optString("pd_online");
                    //直播类型 1:pd 2:3P(语音3人聊天室)
                    String type = object.optString("type");

                    // The type passed here is the entry's live type read above, not anything from
                    // the request.
                    ChannelEntity channelEntity = new ChannelEntity(pd_id, pd_name, pd_ucount, pd_online, type);
                    channelEntities.add(channelEntity);
                }
            }
            baseEvent.setEventId(20004);
            baseEvent.setObject(channelEntities);
        } else {//失败
            baseEvent.setEventId(20005);
        }
        EventBus.getDefault().post(baseEvent);
    }
}
