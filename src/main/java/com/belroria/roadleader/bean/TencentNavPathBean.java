/*
 * Gson fills the nested Result, Route, TaxiFare and Step classes, whose private field names must
 * match the reply keys. getPathBean then copies the first route into a NaviRouteBean. Only
 * getPathBean reads the nested fields, so the rest of the app never touches the raw reply.
 */
package com.belroria.roadleader.bean;

import java.util.List;

/**
 * A driving route reply of the map web service (Gson reads "result.routes"): route
 * distance in metres, duration in minutes, lights, taxi fare and steps with road names.
 */
public class TencentNavPathBean {
    private Result result;

    /**
     * The first route as the app's route bean: distance, time in minutes (as the result page reads it), lights, taxi fare and one
     * path entry per step. The reply has no traffic per step, so every step counts as clear.
     */
    public NaviRouteBean getPathBean() {
        NaviRouteBean bean = new NaviRouteBean();
        // A missing level at any depth yields an empty bean instead of throwing, so callers always
        // get a non-null result.
        if (result == null || result.routes == null || result.routes.isEmpty()) {
            return bean;
        }
        // Only the first route is used; any later routes are ignored.
        Route route = result.routes.get(0);
        bean.setDistance(route.distance);
        bean.setTime(route.duration);
        bean.setTraffic_lights(route.traffic_light_count);
        // Without a fare object the taxi cost keeps whatever default NaviRouteBean has.
        if (route.taxi_fare != null) {
            bean.setTaxiCost(route.taxi_fare.fare);
        }
        // A null steps list leaves the path list as the bean created it.
        if (route.steps != null) {
            for (Step step : route.steps) {
                NaviRouteBean.NaviPathBean pathBean = new NaviRouteBean.NaviPathBean();
                pathBean.roadName = step.road_name;
                pathBean.distance = step.distance;
                pathBean.status = NaviRouteBean.NaviPathBean.STATUS_GREEN;
                // Entries keep reply order, e.g. three steps give three path entries in the same
                // order.
                bean.getRoutes().add(pathBean);
            }
        }
        return bean;
    }

    public static class Result {
        private List<Route> routes;
    }

    public static class Route {
        private float distance;
        private float duration;
        private int traffic_light_count;
        private TaxiFare taxi_fare;
        private List<Step> steps;
    }

    public static class TaxiFare {
        private float fare;
    }

    public static class Step {
        private String road_name;
        private float distance;
    }
}
