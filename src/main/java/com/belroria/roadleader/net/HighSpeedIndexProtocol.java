/*
 * Requests highway index data for one province and publishes the result on the default EventBus.
 * The constructor fields feed getRequestBody, which sends them as a JSON object to the lwzhgs01
 * endpoint under getHost(). onReqSuccess reads the reply twice. Gson first fills a
 * HighSpeedEntity, and then its event list is rebuilt from the raw JSON array so that only entries
 * passing the GPS check remain. A result of 0 posts an event whose id depends on isRefresh, while
 * transport failures and the caught parse failures post 10218.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.HighEventEntity;
import com.belroria.roadleader.entity.HighSpeedEntity;
import com.belroria.roadleader.map.GPSHelper;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighSpeedIndexProtocol extends BaseProtocol {

    public static final String TAG = HighSpeedIndexProtocol.class.getSimpleName();

    private String userid;
    private String token;
    private String prov_name;
    private int prov_id;

    /**
     * Chooses the success event id. True, the default and the value the four-argument constructor
     * keeps, posts 10217. False posts 10219.
     */
    private boolean isRefresh = true;

    public HighSpeedIndexProtocol(String userid, String token, String prov_name, int prov_id) {
        this.userid = userid;
        this.token = token;
        this.prov_name = prov_name;
        this.prov_id = prov_id;
    }

    /**
     * Works like the other constructor but also sets isRefresh. Passing a null Boolean throws
     * NullPointerException when it is unboxed into the primitive field.
     */
    public HighSpeedIndexProtocol(String userid, String token, String prov_name, int prov_id, Boolean isRefresh) {
        this.userid = userid;
        this.token = token;
        this.prov_name = prov_name;
        this.prov_id = prov_id;
        this.isRefresh = isRefresh;
    }

    @Override
    String getUrl() {
        return getHost() + "lwzhgs01";
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("token", "");
            // prov_name is left out of the body when it is null. prov_id is always sent, so it
            // goes out as 0 when no id was given.
            if (prov_name != null)
                jsonObject.put("prov_name", prov_name);
            jsonObject.put("prov_id", prov_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10218);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String strResp = response.body().string();
            Log.d(TAG, "onReqSuccess: " + strResp);
            JSONObject jsonObject = new JSONObject(strResp);
            BaseEvent baseEvent = new BaseEvent();
            // A missing or non-numeric result defaults to -1, so only an explicit 0 counts as
            // success. Any other value returns without posting any event.
            int rc = jsonObject.optInt("result", -1);
            if (rc == 0) {
                HighSpeedEntity entity = new Gson().fromJson(strResp, HighSpeedEntity.class);
                // The list Gson filled is emptied so that only the filtered entries built below
                // stay in it. A reply with no event array therefore posts an entity with an empty
                // list.
                entity.getEvent().clear();
                JSONArray jsonArray = jsonObject.optJSONArray("event");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        HighEventEntity highEvent = HighEventEntity.fromJson(item);
                        // keep only events that carry a GPS position
                        if (GPSHelper.hasGps(highEvent.getG(), ",")) {
                            entity.getEvent().add(highEvent);
                        }
                    }
                }
                baseEvent.setObject(entity);

                if (isRefresh) {
                    baseEvent.setEventId(10217);
                } else {
                    baseEvent.setEventId(10219);

                }

                EventBus.getDefault().post(baseEvent);
            }
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(10218);
            EventBus.getDefault().post(baseEvent);
        } catch (JsonSyntaxException e) {

            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(10218);
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
