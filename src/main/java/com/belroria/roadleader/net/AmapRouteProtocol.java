/*
 * Fetches a driving route between two points from the AMap web service and reduces it to a
 * NaviRouteBean. execute() in BaseProtocol calls getUrl, then onReqSuccess or onReqFailure.
 * Success parses only the first path; every missing or failed reply ends in onReqFailure, which
 * posts 10178. In speaking mode, the bean's road info is built against the destination captured at
 * construction and then passed to TextToSpeechProtocol instead of being posted. The strategy codes
 * are translated once, in the constructor.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.NaviRouteBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.nav.bean.NavAddressEntity;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests a driving route from the AMap web service and posts event 10177 with a NaviRouteBean, or
 * 10178. In speaking mode (the news player) the route is turned into road info and read out through
 * TextToSpeechProtocol instead.
 */
public class AmapRouteProtocol extends BaseProtocol {

    private static final String TAG = "AmapRouteProtocol";
    /**
     * 高德地图web服务key
     */
    private static final String MAP_KEY = "YOUR_AMAP_WEB_KEY";

    private String origin;
    private String destination;
    private int strategy;
    private boolean isSpeak;
    private boolean isEnd;
    /**
     * This is captured at construction so that a reply arriving after RoadApplication's
     * destination has changed is still described against this request's destination.
     */
    private NavAddressEntity desNavAddress;

    /**
     * origin and destination are "longitude,latitude". strategy 0 智能推荐 1 避免拥堵 2 避免收费
     * 3 不走高速; other values are passed on as the service's own strategy (4 躲避拥堵).
     */
    public AmapRouteProtocol(String origin, String destination, int strategy) {
        this.origin = origin;
        this.destination = destination;
        // Maps the app's choices to the service's codes: 1 becomes 4, 2 becomes 1, 3 becomes 6,
        // and any other value passes through unchanged, for example 0 stays 0 and 5 stays 5.
        switch (strategy) {
            case 1:
                this.strategy = 4;
                break;
            case 2:
                this.strategy = 1;
                break;
            case 3:
                this.strategy = 6;
                break;
            default:
                this.strategy = strategy;
                break;
        }
    }

    /**
     * isSpeak: read the road info out (event 10190) instead of posting the route.
     */
    public AmapRouteProtocol(String origin, String destination, int strategy, boolean isSpeak) {
        this(origin, destination, strategy, isSpeak, false);
    }

    /**
     * isEnd: the last report of the trip, which ends with the closing phrase.
     */
    public AmapRouteProtocol(String origin, String destination, int strategy, boolean isSpeak, boolean isEnd) {
        this(origin, destination, strategy);
        this.isSpeak = isSpeak;
        this.isEnd = isEnd;
        desNavAddress = RoadApplication.getDesNavAddressEntity();
    }

    @Override
    String getUrl() {
        // origin and destination are inserted without encoding, so they must already be plain
        // "lng,lat" text; extensions=all asks for the detailed steps that carry the tmcs read by
        // parseRoute.
        String url = "http://restapi.amap.com/v3/direction/driving?origin=" + origin
                + "&destination=" + destination
                + "&strategy=" + strategy
                + "&extensions=all&key=" + MAP_KEY;
        // The key is masked as *** so it does not appear in the log.
        LogUtils.d(TAG, "getUrl: " + url.replace(MAP_KEY, "***"));
        return url;
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // response is null for transport errors, and also when called from onReqSuccess for a bad
        // status or a parse failure.
        LogUtils.d(TAG, "onReqFailure response=" + response + ";e=" + e);
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10178);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            // string() consumes the body, so this is the only read of it.
            String json = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + json);
            JSONObject result = new JSONObject(json);
            JSONObject route = result.optJSONObject("route");
            JSONArray paths = route == null ? null : route.optJSONArray("paths");
            // status is compared as text; optString also turns a numeric 1 into "1". A status
            // other than 1, a missing route, or an empty paths array all post 10178.
            if (!"1".equals(result.optString("status")) || paths == null || paths.length() == 0) {
                onReqFailure(response, null);
                return;
            }
            // Only the first path is used, even when the service offers alternatives.
            NaviRouteBean naviRouteBean = parseRoute(route, paths.getJSONObject(0));
            if (isSpeak) {
                // getRoadInfo reads the destination from RoadApplication, which the player clears
                // right after sending the last request; this request's destination is put back for
                // the call (replies come on the main thread, like the player's location updates).
                NavAddressEntity current = RoadApplication.getDesNavAddressEntity();
                RoadApplication.setDesNavAddressEntity(desNavAddress);
                // The destination must be restored right after getRoadInfo, because
                // RoadApplication's value is shared with the player.
                naviRouteBean.getRoadInfo(isEnd);
                RoadApplication.setDesNavAddressEntity(current);
                // The speech request is sent with main-thread delivery, matching the thread this
                // reply arrives on in speaking mode.
                new TextToSpeechProtocol(naviRouteBean, false).execute(true);
            } else {
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setObject(naviRouteBean);
                baseEvent.setEventId(10177);
                EventBus.getDefault().post(baseEvent);
            }
        } catch (Exception e) {
            // Any exception, from a null body to malformed JSON or a failure inside speech setup,
            // ends as event 10178.
            e.printStackTrace();
            onReqFailure(response, e);
        }
    }

    /**
     * Sums the path's traffic segments: 拥堵 counts as block, 严重拥堵 as grid_block, and the roads
     * of both are the blocked roads.
     */
    private NaviRouteBean parseRoute(JSONObject route, JSONObject path) {
        // Missing numbers default to 0, so a path without distance or duration still yields a
        // bean.
        NaviRouteBean bean = new NaviRouteBean();
        bean.setTaxiCost((float) route.optDouble("taxi_cost", 0));
        bean.setDistance((float) path.optDouble("distance", 0));
        bean.setTime((float) path.optDouble("duration", 0));
        bean.setTraffic_lights(path.optInt("traffic_lights"));
        JSONArray steps = path.optJSONArray("steps");
        for (int i = 0; steps != null && i < steps.length(); i++) {
            JSONObject step = steps.optJSONObject(i);
            // optString gives an empty string for a missing road, and the length check below keeps
            // empty names out of blockRoad.
            String road = step.optString("road");
            JSONArray tmcs = step.optJSONArray("tmcs");
            // Each tmc becomes one NaviPathBean in order, and a step without tmcs adds nothing to
            // getRoutes.
            for (int j = 0; tmcs != null && j < tmcs.length(); j++) {
                JSONObject tmc = tmcs.optJSONObject(j);
                NaviRouteBean.NaviPathBean pathBean = new NaviRouteBean.NaviPathBean();
                pathBean.roadName = road;
                pathBean.distance = (float) tmc.optDouble("distance", 0);
                String status = tmc.optString("status");
                // Example: on road A, tmcs of 300 m 拥堵 and 200 m 严重拥堵 give block 300 and
                // grid_block 200, with A listed in blockRoad once.
                if ("严重拥堵".equals(status)) {
                    pathBean.status = NaviRouteBean.NaviPathBean.STATUS_RED;
                    bean.grid_block += pathBean.distance;
                } else if ("拥堵".equals(status)) {
                    pathBean.status = NaviRouteBean.NaviPathBean.STATUS_RED;
                    bean.block += pathBean.distance;
                } else if ("缓行".equals(status)) {
                    pathBean.status = NaviRouteBean.NaviPathBean.STATUS_YELLOW;
                } else {
                    // 畅通, an unknown status, or an empty status all count as green.
                    pathBean.status = NaviRouteBean.NaviPathBean.STATUS_GREEN;
                }
                // contains keeps each blocked road once, in the order it first appears.
                if (pathBean.status == NaviRouteBean.NaviPathBean.STATUS_RED && road.length() > 0
                        && !bean.blockRoad.contains(road)) {
                    bean.blockRoad.add(road);
                }
                bean.getRoutes().add(pathBean);
            }
        }
        return bean;
    }
}
