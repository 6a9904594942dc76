/*
 * Loads a list of live television channels and posts it on the EventBus as event 7047.
 * onReqSuccess copies each channel's name, logo, url and pid into a CityCamEntity and collects
 * them into a list.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.CityCamEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Overrides getUrl and the two response hooks, but not getRequestBody.
 */
public class TVLiveNet extends BaseProtocol {
    @Override
    String getUrl() {
        String sb = getHost() + "luba_zjblk_television";
        return sb;
    }

    @Override
    void onReqFailure(Response response, Exception e) {

    }

    @Override
    void onReqSuccess(Response response) {

        try {
            String s = response.body().string();
            JSONObject jsonObject = new JSONObject(s);
            if (response != null) {
                List<CityCamEntity> carItemEntityList = new ArrayList<>();
                JSONArray items = jsonObject.optJSONArray("list");
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        Object item = items.get(i);
                        // Entries that are not JSON objects are skipped instead of failing the
                        // whole list.
                        if (item instanceof JSONObject) {
                            CityCamEntity camEntity = new CityCamEntity();
                            JSONObject data = items.getJSONObject(i);
                            camEntity.setLoc(data.optString("name"));//电视台的名字放到了地址里
                            camEntity.setTu(data.optString("logo"));
                            camEntity.setU(data.optString("url"));
                            camEntity.setChannelID(data.optString("pid"));
                            carItemEntityList.add(camEntity);
                        }
                    }
                }
                // The event is posted even when list is missing or empty, in which case it carries
                // an empty list.
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setObject(carItemEntityList);
                baseEvent.setEventId(7047);
                EventBus.getDefault().post(baseEvent);
            }
        } catch (Exception e) {
            // A read or parse failure is only printed; no event is posted for it.
            e.printStackTrace();
        }
    }
}
