/*
 * Fetches a driving route from the Baidu map web service and reduces it to a NaviRouteBean, the
 * same bean shape that AmapRouteProtocol produces. execute() in BaseProtocol calls getUrl, then
 * onReqSuccess or onReqFailure. Success parses only the first route and posts 10179. Every error,
 * bad status, empty result or parse exception posts 10180 through onReqFailure. The strategy codes
 * are translated to the service's tactics once, in the constructor.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.NaviRouteBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests a driving route from the Baidu map web service and posts event 10179 with a
 * NaviRouteBean, or 10180.
 */
public class BaiduRouteProtocol extends BaseProtocol {

    private static final String TAG = "BaiduRouteProtocol";
    /**
     * 百度地图ak
     */
    private static final String MAP_KEY = "YOUR_BAIDU_MAP_AK";

    private String origin;
    private String destination;
    private int tactics;

    /**
     * origin and destination are "latitude,longitude". strategy 0 智能推荐 1 避免拥堵 2 避免收费
     * 3 不走高速.
     */
    public BaiduRouteProtocol(String origin, String destination, int strategy) {
        this.origin = origin;
        this.destination = destination;
        // The mapping is 1 to 5, 2 to 6, 3 to 3, and anything else to 0; unlike AmapRouteProtocol,
        // unknown values are not passed through.
        switch (strategy) {
            case 1:
                tactics = 5;
                break;
            case 2:
                tactics = 6;
                break;
            case 3:
                tactics = 3;
                break;
            default:
                tactics = 0;
                break;
        }
    }

    @Override
    String getUrl() {
        // The coordinates go in unencoded and in "lat,lng" order, the reverse of the AMap request.
        String url = "http://api.map.baidu.com/direction/v2/driving?origin=" + origin
                + "&destination=" + destination
                + "&tactics=" + tactics
                + "&ak=" + MAP_KEY;
        // The ak is masked as *** so it does not appear in the log.
        LogUtils.d(TAG, "getUrl: " + url.replace(MAP_KEY, "***"));
        return url;
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure response=" + response + ";e=" + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10180);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String json = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + json);
            JSONObject res = new JSONObject(json);
            JSONObject result = res.optJSONObject("result");
            JSONArray routes = result == null ? null : result.optJSONArray("routes");
            // Here status is numeric and success is 0; a missing status reads as -1 and fails.
            if (res.optInt("status", -1) != 0 || routes == null || routes.length() == 0) {
                onReqFailure(response, null);
                return;
            }
            BaseEvent baseEvent = new BaseEvent();
            // Only the first route is parsed.
            baseEvent.setObject(parseRoute(result, routes.getJSONObject(0)));
            baseEvent.setEventId(10179);
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            onReqFailure(response, e);
        }
    }

    /**
     * Traffic status per segment: 1 畅通, 2 缓行, 3 拥堵 (block), 4 严重拥堵 (grid_block), 0 no data.
     */
    private NaviRouteBean parseRoute(JSONObject result, JSONObject route) {
        NaviRouteBean bean = new NaviRouteBean();
        JSONObject taxi = result.optJSONObject("taxi");
        // The taxi cost is 0 when the reply carries no taxi object.
        bean.setTaxiCost(taxi == null ? 0 : (float) taxi.optDouble("total_price", 0));
        bean.setDistance((float) route.optDouble("distance", 0));
        bean.setTime((float) route.optDouble("duration", 0));
        // This service names the field traffic_light and the road road_name, unlike the AMap
        // reply.
        bean.setTraffic_lights(route.optInt("traffic_light"));
        JSONArray steps = route.optJSONArray("steps");
        for (int i = 0; steps != null && i < steps.length(); i++) {
            JSONObject step = steps.optJSONObject(i);
            String road = step.optString("road_name");
            JSONArray conditions = step.optJSONArray("traffic_condition");
            // Each traffic condition becomes one NaviPathBean, so a step without traffic_condition
            // adds nothing.
            for (int j = 0; conditions != null && j < conditions.length(); j++) {
                JSONObject condition = conditions.optJSONObject(j);
                NaviRouteBean.NaviPathBean pathBean = new NaviRouteBean.NaviPathBean();
                pathBean.roadName = road;
                pathBean.distance = (float) condition.optDouble("distance", 0);
                int status = condition.optInt("status");
                // Example: on road B, conditions of status 3 for 400 m, status 4 for 100 m and
                // status 2 for 50 m give block 400, grid_block 100, one yellow segment, and B
                // listed in blockRoad once. A missing status reads as 0 and counts as green, while
                // values above 4 count as red and add to block.
                if (status >= 3) {
                    pathBean.status = NaviRouteBean.NaviPathBean.STATUS_RED;
                    if (status == 4) {
                        bean.grid_block += pathBean.distance;
                    } else {
                        bean.block += pathBean.distance;
                    }
                    if (road.length() > 0 && !bean.blockRoad.contains(road)) {
                        bean.blockRoad.add(road);
                    }
                } else if (status == 2) {
                    pathBean.status = NaviRouteBean.NaviPathBean.STATUS_YELLOW;
                } else {
                    pathBean.status = NaviRouteBean.NaviPathBean.STATUS_GREEN;
                }
                bean.getRoutes().add(pathBean);
            }
        }
        return bean;
    }
}
