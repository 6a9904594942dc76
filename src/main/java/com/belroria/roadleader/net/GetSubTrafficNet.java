/*
 * Sends a GPS array to the getsubtraffic path and turns the reply's list into ItemPm objects.
 * Items with no position are dropped, and items closer than one meter are merged. The survivors
 * go, with the planned route and the Handler, to RoadSubscribeUtil.resourceToMatchGpsPointNew.
 * Results leave through that handler, not EventBus. A failed request, a result other than 0 or an
 * exception in onReqSuccess only logs.
 */
package com.belroria.roadleader.net;

import android.os.Handler;

import com.amap.api.maps.AMapUtils;
import com.amap.api.navi.model.NaviLatLng;
import com.belroria.roadleader.nav.bean.ItemPm;
import com.belroria.roadleader.nav.utils.RoadSubscribeUtil;
import com.belroria.roadleader.utils.LogUtils;

import java.util.LinkedList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSubTrafficNet extends BaseProtocol{
    public static final int MESSAGE_DATE = 2000;
    private String TAG = CityTrafficNet.class.getSimpleName();
    private Handler util_handler;//receives the result of matching resources against the route
    /**
     * Route points, passed on untouched to the matcher together with the parsed items.
     */
    private List<NaviLatLng> plan;
    /**
     * Sent as-is under "gps"; putOpt leaves the key out when this array is null.
     */
    private JSONArray jsonArray;


    public GetSubTrafficNet(JSONArray jsonArray, List<NaviLatLng> plan, Handler util_handler) {
        this.jsonArray = jsonArray;
        this.plan = plan;
        this.util_handler = util_handler;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("gps", jsonArray);
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
        LogUtils.d(TAG, "getRequestBody: "+jsonObject.toString());
        return RequestBody.create(MEDIA_TYPE_JSON, jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getHost() + "getsubtraffic";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // Only logs; no handler call or event follows a failed request.
        LogUtils.d(TAG, "onReqFailure response=" + response + ";e=" + e);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String body = response.body().string();
            LogUtils.d(TAG,(response != null) ? "Code:" + response.code()  + ",Message:" + response.message() + ",Response body:" + body : "Request Error!");
            JSONObject resJson = new JSONObject(body);
            // The default of -1 means a reply without "result" is not treated as success, unlike
            // the 0 default used elsewhere.
            int result = resJson.optInt("result", -1);
            if (result == 0) {
                parseJson(resJson);//解析
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this instance, so two parses on the same object cannot interleave. If the
     * list read throws partway, res keeps the items added so far, unfiltered, and they are still
     * handed to the matcher below.
     */
    private synchronized void parseJson(JSONObject resJson) {
        List<ItemPm> res = new LinkedList<ItemPm>();
        try {
            JSONObject jsonObject;
            JSONArray jsonArray = resJson.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                // The index i goes into each ItemPm, tying it to its position in the reply list.
                ItemPm itemAdd = new ItemPm(jsonObject, i);
                if (itemAdd != null && itemAdd.gps != null)//keep only items with a position
                    res.add(itemAdd);
            }
            res = filterSame(res);
            LogUtils.e(TAG, "itemPmLinkedList=" + res.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSONException, so the matcher always receives a list, possibly empty.
        RoadSubscribeUtil.resourceToMatchGpsPointNew(util_handler, res, plan);
    }

    /**
     * Each item is appended and then compared with every earlier kept item; the first one within
     * one meter wins the slot. Example: A (nRT 1) and B (nRT 2) at the same spot, then C far away.
     * After A, temp is [A]. B makes it [B, B] and then [B]. C keeps [B, C]. If B had nRT 1, the
     * result would be [A, C].
     */
    private List<ItemPm> filterSame(List<ItemPm> list) {
        List<ItemPm> temp = new LinkedList<ItemPm>();
        for (int i = 0; i < list.size(); i++) {
            ItemPm item1 = list.get(i);
            temp.add(item1);
            // size() - 1 stops before the just-appended item, so it is never compared with itself.
            for (int j = 0; j < temp.size() - 1; j++) {
                ItemPm item2 = temp.get(j);
                // calculateLineDistance returns meters, so 1 is a one-meter threshold.
                float distance = AMapUtils.calculateLineDistance(item1.gps, item2.gps);
                if (distance < 1) {
                    if (item1.nRT == 2) {//an item with nRT 2 replaces the earlier one at the same place
                        temp.set(j, item1);
                    }
                    temp.remove(temp.size() - 1);//删除当前循环中的项
                    // Only the first close match is handled; later kept items are not checked for
                    // this item.
                    break;
                }
            }
        }
        return temp;
    }
}
