/*
 * Requests traffic data for a city around a location and relays the raw reply text over the
 * default EventBus as a CityTrafficEvent labelled with the api name. All inputs go into the query
 * string built by getUrl rather than into a body. Each instance posts a status-100 event as soon
 * as it is constructed. When the request ends, it posts either status 0 with the reply text or -1
 * with null.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.CityTrafficEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class CityTrafficNet extends BaseProtocol {
    /**
     * Used both as the endpoint path and as the label on every event, so subscribers can filter
     * traffic events by it.
     */
    private String api = "luba_zjblk_newindex";
    private String city;
    private String loc;
    private float radius;
    private String uid;
    private int stype;
    private int mode;

    private String TAG = CityTrafficNet.class
            .getSimpleName();

    public CityTrafficNet(String city, String loc, float radius, String uid, int stype, int mode) {
        this.city = city;
        this.loc = loc;
        this.radius = radius;
        this.uid = uid;
        this.stype = stype;
        this.mode = mode;

        // 100: request is loading
        EventBus.getDefault().post(
                new CityTrafficEvent(null, api, 100));
    }

    @Override
    String getUrl() {
        // Values are joined exactly as given, e.g. uid "u1", city "A", loc "1,2", radius 5f, stype
        // 0 and mode 1 give "userid=u1&token=''&city=A&location=1,2&radius=5.0&stype=0&mode=1".
        String param = "userid=" + uid
                + "&token=''&city=" + city
                + "&location=" + loc
                + "&radius=" + radius
                + "&stype=" + stype
                + "&mode=" + mode;
        LogUtils.d(TAG, "param=" + param);
        return getHost() + api + "?" + param;
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(
                TAG,
                "onReqFailure response=" + response + ";e=" + e);
        EventBus.getDefault().post(
                new CityTrafficEvent(null, api, -1));
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String result = response.body().string();
            LogUtils.d(TAG, ((response != null) ?
                    "Code:" + response.code() + ",Message:" + response.message() + ",Response body:" + result : "Request Error!"));

            // The reply text is passed on unparsed, so all interpretation is left to the
            // subscriber; a failure to read it is posted as -1 instead.
            EventBus.getDefault().post(
                    new CityTrafficEvent(result, api, 0));

        } catch (Exception e) {
            e.printStackTrace();

            EventBus.getDefault().post(
                    new CityTrafficEvent(null, api, -1));
        }

    }

}
