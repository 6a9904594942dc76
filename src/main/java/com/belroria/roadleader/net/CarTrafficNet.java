/*
 * Builds the request address from the four constructor values and reports how the request goes
 * through EventBus, with every event tagged with the same api so a subscriber can match them. The
 * constructor already posts the loading state, so creating an instance announces a load before any
 * request is sent. After that, the success and failure handlers each end in one more event, 0 with
 * the reply text or -1 with none.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.CityTrafficEvent;
import com.belroria.roadleader.utils.LogUtils;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Requests the cars with traffic records around a point, in the same form as CityTrafficNet; the
 * reply text goes out as a CityTrafficEvent tagged with this api (100 loading, 0 done, -1 failed).
 */
public class CarTrafficNet extends BaseProtocol {
    public static final String api = "luba_zjblk_cartraffic";
    private String city;
    private String loc;
    private float radius;
    private String uid;

    private String TAG = CarTrafficNet.class.getSimpleName();

    public CarTrafficNet(String city, String loc, float radius, String uid) {
        this.city = city;
        this.loc = loc;
        this.radius = radius;
        this.uid = uid;

        // 100: request is loading
        EventBus.getDefault().post(
                new CityTrafficEvent(null, api, 100));
    }

    @Override
    String getUrl() {
        // The radius is printed as a Java float, e.g. 1.5f gives "radius=1.5" and 2f gives
        // "radius=2.0".
        String param = "userid=" + uid
                + "&city=" + city
                + "&location=" + loc
                + "&radius=" + radius;
        LogUtils.d(TAG, "param=" + param);
        return getHost() + api + "?" + param;
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        LogUtils.d(TAG, "onReqFailure response=" + response + ";e=" + e);
        EventBus.getDefault().post(
                new CityTrafficEvent(null, api, -1));
    }

    @Override
    void onReqSuccess(Response response) {
        // Reading the body can throw. That case still posts -1, so the loading event is always
        // followed by either 0 or -1.
        try {
            String result = response.body().string();
            LogUtils.d(TAG, "body: " + result);
            EventBus.getDefault().post(
                    new CityTrafficEvent(result, api, 0));
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(
                    new CityTrafficEvent(null, api, -1));
        }
    }
}
