/*
 * Queries picture and video items near a location, passing every parameter in the URL query
 * string, and posts the outcome on the default EventBus. onReqSuccess reads the body and hands the
 * parsed object to parseJson. parseJson builds PicVideoEntity objects from short keys, computes
 * each item's distance from the query location with GPSHelper and posts 3001 with the list.
 * Transport failures, parse errors and a non-zero result all post 3002.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.PicVideoEntity;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPmTrafficNet extends BaseProtocol {
    public static final String TAG = GetPmTrafficNet.class.getSimpleName();
    private String userid;
    private int type;
    private String location;//查询点坐标，如：“114.135325,30.512987”
    private String sort;
    private String ntime;
    private String ltime;
    private int limit;

    public GetPmTrafficNet(String userid, int type, String location, String sort, String ntime, String ltime, int limit) {
        this.userid = userid;
        this.type = type;
        this.location = location;
        this.sort = sort;
        this.ntime = ntime;
        this.ltime = ltime;
        this.limit = limit;
    }

    /**
     * This shorter constructor leaves ntime and ltime null and limit 0, so getUrl sends them as
     * the text "null" and 0.
     */
    public GetPmTrafficNet(String userid, int type, String location, String sort) {
        this.userid = userid;
        this.type = type;
        this.location = location;
        this.sort = sort;
    }

    @Override
    String getUrl() {
        // Values are appended as they are, without URL encoding; a null field becomes the text
        // "null".
        String param = "userid=" + userid
                + "&location=" + location
                + "&type=" + type
                + "&sort=" + sort
                + "&ntime=" + ntime
                + "&ltime=" + ltime
                + "&limit=" + limit;
        LogUtils.d(TAG, "param=" + param);
        return getHost() + "luba_zjblk_pmtraffic?" + param;
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure: " + e);
        BaseEvent event = new BaseEvent();
        event.setEventId(3002);
        EventBus.getDefault().post(event);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "body: " + body);
            JSONObject json = new JSONObject(body);
            parseJson(json);
        } catch (Exception e) {
            e.printStackTrace();
            // Body read errors, JSON errors and exceptions escaping parseJson are routed through
            // onReqFailure so they post the same 3002 event.
            onReqFailure(response, e);
        }
    }


    /**
     * Posts exactly one event per call: 3001 with the list when result is 0, 3002 otherwise.
     */
    private void parseJson(JSONObject json) {
        try {
            // A missing "result" throws here and is posted as 3002.
            int result = json.getInt("result");
            BaseEvent event = new BaseEvent();
            if (result == 0) {
                List<PicVideoEntity> picVideoEntityList = new ArrayList<PicVideoEntity>();
                JSONArray array = json.optJSONArray("list");
                if(array!=null){
                    for (int i = 0; i < array.length(); i++) {
                        // optJSONObject returns null for a non-object element; the next get then
                        // throws a NullPointerException, which is caught in onReqSuccess rather
                        // than here and still leads to 3002.
                        JSONObject object = array.optJSONObject(i);
                        // getString/getInt throw on a missing field, so one incomplete item aborts
                        // the whole list and 3002 is posted.
                        String t = object.getString("t");
                        String tu = object.getString("tu");
                        String u = object.getString("u");
                        int as = object.getInt("as");
                        int is = object.getInt("is");
                        String rs = object.getString("rs");
                        String g = object.getString("g");
                        PicVideoEntity entity = new PicVideoEntity(t, g, as, is, rs, u, tu);
                        // Distance runs from this.location, the query point, to the item's g
                        // coordinate, both passed to GPSHelper.getGPSLatLng with a comma
                        // separator.
                        float dis = GPSHelper.getDis(GPSHelper.getGPSLatLng(this.location , "," ), GPSHelper.getGPSLatLng(g , ","));
                        entity.setDis(dis);
                        picVideoEntityList.add(entity);
                    }
                }
                // When list is absent, 3001 is still posted, with an empty list.
                event.setObject(picVideoEntityList);
                event.setEventId(3001);
            } else {
                event.setEventId(3002);
            }
            EventBus.getDefault().post(event);
        } catch (JSONException e) {
            e.printStackTrace();
            BaseEvent failEvent = new BaseEvent();
            failEvent.setEventId(3002);
            EventBus.getDefault().post(failEvent);
        }
    }
}
