/*
 * Fetches pictures and videos near a location from the host's "luba_gslk_pmlist" endpoint and
 * posts them on the default EventBus. The request fields come from the constructor, and ntime and
 * ltime are included only when set. onReqSuccess reads the body and hands it to parseJson, which
 * builds PicVideoEntity objects, each tagged with its distance from the request's own location.
 * Result 0 posts event 4001 with the list. Any other result, a failure or an exception posts 4002.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.entity.PicVideoEntity;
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
 * 图片视屏
 */
public class HighPmListNet extends BaseProtocol {

    /**
     * Public and mutable, and shared by all instances because it is static.
     */
    public static int TYPE_IMAGE = 1;
    private String userid;
    private int type;
    private String location;
    private int sort;
    private String ntime;
    private String ltime;
    private int limit;

    private final static String TAG = HighPmListNet.class.getSimpleName();

    public HighPmListNet() {
    }

    public HighPmListNet(String userid, int type, String location, int sort) {
        this.userid = userid;
        this.type = type;
        this.location = location;
        this.sort = sort;
    }

    public HighPmListNet(String userid, int type, String location, int sort, String ntime, String ltime, int limit) {
        this.userid = userid;
        this.type = type;
        this.location = location;
        this.sort = sort;
        this.ntime = ntime;
        this.ltime = ltime;
        this.limit = limit;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userid);
            jsonObject.put("type", type);
            jsonObject.put("location", location);
            // A null ntime or ltime leaves the key out entirely, so the four-argument constructor
            // sends neither.
            if (ntime != null) {
                jsonObject.put("ntime", ntime);
            }
            if (ltime != null) {
                jsonObject.put("ltime", ltime);
            }
            jsonObject.put("sort", sort);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "getRequestBody: --------->" + jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());

    }

    @Override
    String getUrl() {
        return getHost() + "luba_gslk_pmlist";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure: " + response.toString());
        BaseEvent msg = new BaseEvent();
        msg.setEventId(4002);
        EventBus.getDefault().post(msg);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String json = response.body().string();
            LogUtils.d(TAG, "--->" + json);
            JSONObject jsonObject = new JSONObject(json);
            // parseJson runs inside this try, so exceptions thrown while parsing items also end in
            // event 4002.
            parseJson(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            BaseEvent msg = new BaseEvent();
            msg.setEventId(4002);
            EventBus.getDefault().post(msg);
        }
    }

    private void parseJson(JSONObject jsonObject) {
        BaseEvent msg = new BaseEvent();
        // optInt gives 0 when "result" is missing, so such a reply is treated as success.
        int result = jsonObject.optInt("result");
        if (result == 0) {
            List<PicVideoEntity> picVideoEntities = new ArrayList<PicVideoEntity>();
            JSONArray listArray = jsonObject.optJSONArray("list");
            if (listArray != null) {
                for (int i = 0; i < listArray.length(); i++) {
                    // optJSONObject returns null for a non-object element; the next optString then
                    // throws and onReqSuccess posts 4002.
                    JSONObject object = listArray.optJSONObject(i);
                    String t = object.optString("t");
                    String tu = object.optString("tu");
                    String u = object.optString("u");
                    String l = object.optString("l");
                    String g = object.optString("g");

                    // The constructor takes t, g, l, u, tu in that order, which differs from the
                    // order the fields are read above.
                    PicVideoEntity picVideoEntity = new PicVideoEntity(t, g,l, u,tu);
                    // Distance runs from the request location to the item's g, both parsed as
                    // comma-separated coordinate strings by GPSHelper.
                    picVideoEntity.setDis(GPSHelper.getDis(GPSHelper.getGPSLatLng(location, ","), GPSHelper.getGPSLatLng(g, ",")));
                    picVideoEntities.add(picVideoEntity);
                }
            }
            msg.setObject(picVideoEntities);
            msg.setEventId(4001);
        } else {
            msg.setEventId(4002);
        }
        EventBus.getDefault().post(msg);
    }
}
