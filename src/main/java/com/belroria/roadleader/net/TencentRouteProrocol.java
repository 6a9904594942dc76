/*
 * Asks the Tencent map web service for a driving route between two points and posts the result on
 * the EventBus. The constructor turns an integer strategy into one of four policy strings. getUrl
 * builds a query URL from origin, destination, policy and the key. onReqSuccess maps a reply with
 * status 0 through Gson to a TencentNavPathBean, takes its NaviRouteBean and posts it as 10181. A
 * non-zero status, a failed request, an unreadable body or malformed JSON posts 10182.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.google.gson.Gson;
import com.belroria.roadleader.bean.NaviRouteBean;
import com.belroria.roadleader.bean.TencentNavPathBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;

import java.io.IOException;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentRouteProrocol extends BaseProtocol {

    private static final String TAG = "TencentRouteProrocol";
    /**
     * 腾讯地图key
     */
    private static final String MAP_KEY = "YOUR_TENCENT_MAP_KEY";

    /*推荐策略*/
    public static final String STRATEGY_INTELLIGENT_RECOMMENDATION = "LEAST_TIME";

    /*路况策略*/
    public static final String STRATEGY_AVOID_CONGESTION = "REAL_TRAFFIC";

    /*收费策略*/
    public static final String STRATEGY_AVOID_FEES = "LEAST_FEE";

    /*不走高速策略*/
    public static final String STRATEGY_NO_HIGHWAY = "AVOID_HIGHWAY";


    private String origin;

    private String destination;

    /**
     * Defaults to the least-time policy, which stays in force when the constructor gets a strategy
     * outside 0 to 3.
     */
    private String policy = STRATEGY_INTELLIGENT_RECOMMENDATION;

    /**
     * 推荐策略
     */
    private final static int RECOMMEND_ROUTE = 0;
    /**
     * 路况策略
     */
    private final static int AVOID_CONGESTION = 1;
    /**
     * 收费策略
     */
    private final static int AVOID_FEES = 2;

    private int strategy = RECOMMEND_ROUTE;

    public TencentRouteProrocol(String origin, String destination, int strategy) {
        this.origin = origin;
        this.destination = destination;
        this.strategy = strategy;

        // Maps 0 to least time, 1 to real traffic, 2 to least fee and 3 to avoiding highways; e.g.
        // strategy 2 sends policy=LEAST_FEE.
        switch (strategy) {
            case RECOMMEND_ROUTE:
                policy = STRATEGY_INTELLIGENT_RECOMMENDATION;
                break;
            case AVOID_CONGESTION:
                policy = STRATEGY_AVOID_CONGESTION;
                break;
            case AVOID_FEES:
                policy = STRATEGY_AVOID_FEES;
                break;
            case 3:
                policy = STRATEGY_NO_HIGHWAY;
                break;
        }
    }

    @Override
    String getUrl() {
        StringBuilder builder = new StringBuilder();
        // origin and destination are appended as given, with no URL encoding.
        builder.append("https://apis.map.qq.com/ws/direction/v1/driving/?")
                .append("from=").append(origin)
                .append("&to=").append(destination)
                .append("&policy=").append(policy)
                .append("&key=").append(MAP_KEY);
        // the key is masked in the log output
        Log.d(TAG, "getUrl: " + builder.toString().replace(MAP_KEY, "***"));
        return builder.toString();
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(10182);
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String json = response.body().string();
            Log.d(TAG, "onReqSuccess: " + json);
            JSONObject result = new JSONObject(json);
            // optInt gives 0 when status is missing, so such a reply is handled as a success.
            int rc = result.optInt("status");

            // One event object serves both branches and is posted once, after the status check.
            BaseEvent baseEvent = new BaseEvent();
            if (rc == 0) {
                Gson gson = new Gson();
                TencentNavPathBean entity = gson.fromJson(json, TencentNavPathBean.class);
                // Only the route taken from the reply by getPathBean is posted, not the full
                // reply.
                NaviRouteBean naviRouteBean = entity.getPathBean();


                baseEvent.setObject(naviRouteBean);//保存目标对象
                baseEvent.setEventId(10181);
            } else {
                baseEvent.setEventId(10182);
            }
            EventBus.getDefault().post(baseEvent);
        } catch (JSONException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(10182);
            EventBus.getDefault().post(baseEvent);
        } catch (IOException e) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setEventId(10182);
            EventBus.getDefault().post(baseEvent);
        }
    }

}
