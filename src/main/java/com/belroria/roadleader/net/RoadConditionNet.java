/*
 * Fetches road-condition items near a gps position, with the limit set to 5, and publishes them as
 * a List of ItemMovie with event 7030 on the default EventBus. Failures post 7031. Every path
 * through onReqSuccess, success or failure, ends in exactly one post at the bottom of the method.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.ItemMovie;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadConditionNet extends BaseProtocol {

    private String TAG = RoadConditionNet.class.getSimpleName();
    private String gps;

    public RoadConditionNet(String gps) {
        this.gps = gps;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The limit is sent as a fixed 5, and the client does not trim the reply: every entry
            // in "list" becomes an item.
            jsonObject.put("limit", 5);
            jsonObject.put("gps", gps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "luba_road_condition";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(7031);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            JSONObject jsonObject = new JSONObject(body);
            LogUtils.d(TAG, "jsonObject=" + jsonObject);
            // A missing or non-numeric "result" reads as 0 and takes the list-building path.
            if (jsonObject.optInt("result") == 0) {
                List<ItemMovie> entityList = new ArrayList<>();
                // A reply without a "list" array makes optJSONArray return null, so array.length()
                // throws and the catch reports 7031; an empty array gives 7030 with an empty list.
                JSONArray array = jsonObject.optJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    // optJSONObject returns null for an element that is not an object, and that
                    // null goes straight to the ItemMovie constructor.
                    ItemMovie entity = new ItemMovie(object);
                    entityList.add(entity);
                }
                baseEvent.setObject(entityList);
                baseEvent.setEventId(7030);
            } else {
                baseEvent.setEventId(7031);
            }
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(7031);
        }
        // One post covers every path through the try/catch, so the event id set last before this
        // point decides what subscribers see.
        EventBus.getDefault().post(baseEvent);
    }


}
