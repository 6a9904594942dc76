/*
 * Queries the luba_gslk_eventlist endpoint with a JSON body holding the user id, a type, and
 * either a location with radius or a list of road names, then publishes the results on the default
 * EventBus. Which constructor is used decides which optional keys are sent and which event id a
 * successful reply is posted under. On success, list entries whose g field passes GPSHelper.hasGps
 * become HighEventEntity objects. A request failure or any exception while reading or parsing
 * posts an event with id 7019 and no object.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.map.GPSHelper;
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
 * 高速事件
 */
public class HighEventNet extends BaseProtocol {

    private List<String> linkNames;
    private String userid;
    private String location;
    private float radius;
    private int type;
    private String TAG = HighEventNet.class.getSimpleName();
    /**
     * Defaults to true and is read only in onReqSuccess, and only when linkNames is non-null.
     */
    private boolean isRefresh = true;

    public HighEventNet(String userid, String location, float radius, int type) {
        this.userid = userid;
        this.location = location;
        this.radius = radius;
        this.type = type;
    }

    public HighEventNet(String userid, String location, float radius, int type, boolean isRefresh) {
        this.isRefresh = isRefresh;
        this.userid = userid;
        this.location = location;
        this.radius = radius;
        this.type = type;
    }

    /**
     * Leaves location null and radius at 0, so the body carries roadList but no location or radius
     * keys.
     */
    public HighEventNet(String userid, List<String> linkNames, int type) {
        this.userid = userid;
        this.type = type;
        this.linkNames = linkNames;
    }

    @Override
    protected RequestBody getRequestBody() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("type", type);
            // Location and radius are sent together or not at all; a radius is never sent without
            // a location.
            if (location != null) {
                jsonObject.put("location", location);
                jsonObject.put("radius", radius);
            }
            // Road names are copied into the array in list order; an empty list still sends an
            // empty roadList array.
            if (linkNames != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < linkNames.size(); i++) {
                    jsonArray.put(linkNames.get(i));
                }
                jsonObject.put("roadList", jsonArray);
            }

            LogUtils.d(TAG, "json=" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());

    }

    @Override
    String getUrl() {
        return getHost() + "luba_gslk_eventlist";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure =" + e);
        BaseEvent msg = new BaseEvent();
        msg.setEventId(7019);
        EventBus.getDefault().post(msg);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            // Any failure from here on, including a body that is not valid JSON, falls to the
            // catch below and posts 7019.
            String json = response.body().string();
            LogUtils.d(TAG, "onReqSuccess =" + json);
            JSONObject jsonObject = new JSONObject(json);
            if (response != null) {
                List<HighEventEntity> eventEntities = new ArrayList<HighEventEntity>();
                // optJSONArray yields null when list is missing or not an array, so an empty list
                // is still posted as a success.
                JSONArray array = jsonObject.optJSONArray("list");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        HighEventEntity entity = HighEventEntity.fromJson(object);
                        // Entries whose g string fails the comma-separated GPS check are dropped
                        // rather than reported as errors.
                        if (GPSHelper.hasGps(entity.getG(),",")) {

                            eventEntities.add(entity);
                        }
                    }
                }

                BaseEvent msg = new BaseEvent();
                msg.setObject(eventEntities);
                // Event id choice: road-list form with isRefresh true posts 7018, road-list form
                // with isRefresh false posts 10220, and the location form posts 7017.
                if(linkNames!=null){
                    if(isRefresh){
                        msg.setEventId(7018);
                    }else {
                        msg.setEventId(10220);
                    }

                }else {
                    msg.setEventId(7017);
                }

                EventBus.getDefault().post(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "Exception =" + e);
            BaseEvent msg = new BaseEvent();
            msg.setEventId(7019);
            EventBus.getDefault().post(msg);
        }
    }
}
