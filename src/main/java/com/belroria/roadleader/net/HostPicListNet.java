/*
 * Queries a file list from the fixed gl_query_files URL and posts the parsed HostPicEntity list on
 * the default EventBus. The two constructors give two request shapes: one sets type and uid, the
 * other sets type, f_key and limit. getRequestBody always sends maxid 0 and adds limit only when
 * it is positive. onReqSuccess keeps only array entries that are JSON objects and posts 7076. Any
 * failure posts 7077.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HostPicEntity;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostPicListNet extends BaseProtocol {
    private String TAG = HostPicListNet.class.getSimpleName();
    private int type;
    private String uid;
    private String f_key;
    /**
     * 0 means no limit key is sent. Only the three-argument constructor can set a positive value.
     */
    private int limit=0;

    public HostPicListNet(int type, String uid) {
        this.type = type;
        this.uid = uid;
    }

    public HostPicListNet(int type, String f_key, int limit) {
        this.type = type;
        this.f_key = f_key;
        this.limit = limit;
    }

    @Override
    String getUrl() {
        return "http://files.apphost.example/gl_query_files";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // f_key is null when the (type, uid) constructor is used. JSONObject.put with a null
            // value removes the mapping, so the key is then absent from the body.
            jsonObject.put("f_key",f_key);
            jsonObject.put("type", type);
            jsonObject.put("maxid", 0);
            if(limit>0){
                jsonObject.put("limit", limit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "jsonObject:" + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure:" + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7077);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String s = response.body().string();
            LogUtils.d(TAG, "s=" + s);
            JSONObject jsonObject = new JSONObject(s);
            // No result field is checked, so any parseable reply posts 7076. If the list key is
            // absent, an empty list is posted.
            if (response != null) {
                List<HostPicEntity> hostPicEntities = new ArrayList<>();
                JSONArray files = jsonObject.optJSONArray("list");
                if (files != null) {
                    for (int i = 0; i < files.length(); i++) {
                        Object object = files.get(i);
                        // Entries that are not objects, such as strings or nulls, are skipped
                        // instead of failing the whole list.
                        if (object instanceof JSONObject) {
                            JSONObject hostPic = files.getJSONObject(i);
                            hostPicEntities.add(new HostPicEntity(hostPic));
                        }
                    }
                }
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setObject(hostPicEntities);
                baseEvent.setEventId(7076);
                EventBus.getDefault().post(baseEvent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "catch " + e);
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(7077);
            EventBus.getDefault().post(baseEvent);
        }

    }
}
