/*
 * Loads traffic entries for a list of road codes from luba_gslk_traffic and publishes them on the
 * default EventBus. Creating an instance already posts event 1050, before any request is sent.
 * getRequestBody sends the user id, the road codes as a JSON array and the type. parseJson turns
 * the reply into a list, stamps each entry with the constructor's rc and rn and its index, and
 * posts the list with 1051. A non-zero result, a transport failure or an exception posts 1052.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighResEntity;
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
 * 路况信息
 */

public class HighTrafficNet extends BaseProtocol {
    private String TAG = HighTrafficNet.class.getSimpleName();

    private String uid;
    private List<String> roadCode;
    private String rn;
    private String rc;
    /**
     * Sent as the request's type field. TYPE_IMAGE is the only value given a name.
     */
    private int type;

    public static final int TYPE_IMAGE = 1;

    public HighTrafficNet(String uid, List<String> roadCode, String rn, String rc, int type) {
        this.uid = uid;
        this.roadCode = roadCode;
        this.rn  =rn;
        this.rc=rc;
        this.type = type;

        // Posted from the constructor on the thread that creates the object, before any request.
        // Creating an instance without sending it still emits 1050.
        BaseEvent event=new BaseEvent();
        event.setEventId(1050);
        EventBus.getDefault().post(event);
    }


    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", uid);
            JSONArray ja = new JSONArray();
            // roadCode must not be null: iterating over null throws NullPointerException, and the
            // JSONException catch does not handle it. An empty list sends an empty array.
            for (String r : roadCode) {
                ja.put(r);
            }
            jsonObject.put("roadCode", ja);
            jsonObject.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "luba_gslk_traffic";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(1052);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String resultJsonStr = response.body().string();
            if (response != null) {
                LogUtils.d(TAG, "Code:" + response.code() + ",Message:" + response.message() + "," + "Response body:" + resultJsonStr);
            } else {
                LogUtils.d(TAG, "Request Error!");
            }
            JSONObject jsonObject = new JSONObject(resultJsonStr);
            parseJson(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(1052);
            EventBus.getDefault().post(baseEvent);
        }
    }

    /**
     * 解析json
     *
     * @param jobj
     */
    private void parseJson(JSONObject jobj) {
        // Without a default, optInt returns 0 when result is missing, so a reply lacking that key
        // is treated as success.
        int rc = jobj.optInt("result");
        if (rc == 0) {
            JSONArray jsonArray = jobj.optJSONArray("list");
            List<HighResEntity> highResEntities = new ArrayList<HighResEntity>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject returns null for an entry that is not an object, and that null
                    // is passed on to the HighResEntity constructor unchanged.
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    HighResEntity highResEntity=new HighResEntity(jsonObject);
                    // Every entry gets the same rc and rn that were passed to the constructor,
                    // whatever the reply contains.
                    highResEntity.setRc(this.rc);
                    highResEntity.setRn(this.rn);
                    // po is the entry's index in the reply array. For example, the third element
                    // gets 2.
                    highResEntity.setPo(i);
                    highResEntities.add(highResEntity);
                }
            }
            BaseEvent baseEvent=new BaseEvent();
            baseEvent.setObject(highResEntities);
            baseEvent.setEventId(1051);
            EventBus.getDefault().post(baseEvent);
        } else {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(1052);
            EventBus.getDefault().post(baseEvent);
        }
    }
}
