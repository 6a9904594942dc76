/*
 * Requests one kind of channel ("pd") list, city or personal, chosen by the type given to the
 * constructor. The request sends the session id and c_s value from J_Config. parseJson maps each
 * entry of the reply's pd array field by field into a ChannelEntity. The result goes out on the
 * default EventBus: event 1100 with the list on success, or event 1101 with no message or object
 * on any failure. parseJson runs inside the try of onReqSuccess, so an exception thrown there also
 * ends as event 1101.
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

/**
 * 获取pd列表
 */
public class GetMyPdListNet extends BaseProtocol {
    private static final String TAG = GetMyPdListNet.class.getSimpleName();

    /**
     * Callers pass one of these two constants. The value is not checked before it is sent.
     */
    public static final int CITY_PD = 1;//城市pd
    public static final int PERSON_PD = 2;//个人pd
    private int type; //1:城市pd列表；2：个人pd列表


    public GetMyPdListNet(int type) {
        this.type = type;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid", J_Config.get().getSession());
            jsonObject.put("c_s", String.valueOf(J_Config.get().getCS()));
            // The type goes out as a string, so CITY_PD is sent as "1".
            jsonObject.put("type", "" + type);//1:城市pd列表；2：个人pd列表
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getRequestBody: type=" + type);
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return J_Config.get().getServer() + "hd_cspd_pdlst_1_0.do";
    }


    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure: " + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(1101);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String json = response.body().string();
            LogUtils.d(TAG, "--->" + json);
            JSONObject jsonObject = new JSONObject(json);
            // parseJson posts its own event. The event built in the catch below is only posted
            // when reading or parsing the body fails.
            parseJson(jsonObject);
        } catch (Exception e) {
            LogUtils.e(e.toString());
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(1101);
            EventBus.getDefault().post(baseEvent);
        }
    }

    private void parseJson(JSONObject json) {
        BaseEvent baseEvent = new BaseEvent();
        // optInt gives 0 when rc is missing or not a number. Such a reply therefore takes the
        // success branch too, with an empty list if pd is absent.
        int result = json.optInt("rc");
        if (result == 0) {//成功
            List<ChannelEntity> channelEntities = new ArrayList<>();
            JSONArray items = json.optJSONArray("pd");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject object = items.optJSONObject(i);
                    // optString yields "" for a missing field, so an entry is still built when
                    // fields are absent. A non-object element gives null here, and the resulting
                    // exception is caught in onReqSuccess.
                    String pd_id = object.optString("pd_id");
                    //pd名称
                    String pd_name = object.optString("pd_name");
                    //观看人数
                    String pd_ucount = object.optString("pd_ucount");
                    //是否在线直播 1 直播中 ，0 直播结束
                    String pd_online = object.optString("pd_online");
                    //直播类型 1:pd 2:3P(语音3人聊天室)
                    String type = object.optString("type");

                    // The type passed here is the entry's own live type read above. It shadows the
                    // field that chose which list to fetch.
                    ChannelEntity channelEntity = new ChannelEntity(pd_id, pd_name, pd_ucount, pd_online, type);
                    channelEntities.add(channelEntity);
                }
            }
            baseEvent.setEventId(1100);
            baseEvent.setObject(channelEntities);
        } else {//失败
            baseEvent.setEventId(1101);
        }
        EventBus.getDefault().post(baseEvent);
    }
}
