/*
 * Loads a list of FMBean entries, optionally limited to one city code, from "fm_lw_4110" on
 * getFMHost and posts them as an ArrayList on the default EventBus. The one-argument constructor
 * swaps the code for "CHN" when CityListDao has no entry for the user's current city. The
 * no-argument form keeps the code null. Most outcome events carry cityCode as their tag: 8082 with
 * the list on success, and 8083 with a message otherwise.
 */
package com.belroria.roadleader.net;

import android.util.Log;

import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
import com.belroria.roadleader.dao.CityListDao;
import com.belroria.roadleader.net.base.RequestBodyWithoutCharset;
import com.belroria.roadleader.utils.LogUtils;
import com.belroria.roadleader.utils.StringUtils;

import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电台列表
 */

public class GetFmListNet extends BaseProtocol {

    private String TAG = GetFmListNet.class.getSimpleName();
    private String cityCode;


    /**
     * cityCode stays null here, and the city lookup done by the other constructor is skipped.
     */
    public GetFmListNet() {}

    public GetFmListNet( String cityCode) {
        this.cityCode = cityCode;
        //如果现在城市不属于支持的城市列表，那么只能展示全国的电台
        if (CityListDao.getCityEntity(RoadApplication.getInstance().mUser.getNowCity()) == null) {
            this.cityCode = "CHN";
        }
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "t");
            // cityCode is added only when StringUtils.isValid accepts it.
            if (StringUtils.isValid(cityCode)) {
                jsonObject.put("cityCode",cityCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getRequestBody: " + jsonObject.toString());
        return RequestBodyWithoutCharset.create(jsonObject.toString());
    }

    @Override
    String getUrl() {
        // This request uses getFMHost, while the other requests here build their URLs from
        // getHost.
        return getFMHost() + "fm_lw_4110";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // A transport failure posts 8083 without a tag, unlike the 8083 events from onReqSuccess.
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8083);
        baseEvent.setMsg("获取列表失败");
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String body = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + body);
            JSONObject resJson = new JSONObject(body);
            if (resJson.optInt("result") == 0) {
                // An empty or missing "list" still posts 8082 with an empty ArrayList, not a null
                // object.
                ArrayList<FMBean> fmList = new ArrayList<>();
                JSONArray array = resJson.optJSONArray("list");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        FMBean fmBean = FMBean.fromJson(json);
                        fmList.add(fmBean);
                    }
                }
                baseEvent.setEventId(8082);
                // The tag lets subscribers match a reply to the city code that was requested,
                // including the "CHN" substitute.
                baseEvent.setTag(cityCode);
                baseEvent.setObject(fmList);
            } else {
                baseEvent.setEventId(8083);
                baseEvent.setTag(cityCode);
                baseEvent.setMsg(resJson.optString("msg", "获取列表失败"));
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            // Any read or parse exception becomes 8083 with the fixed message and the same tag as
            // a server-side error.
            e.printStackTrace();
            baseEvent.setEventId(8083);
            baseEvent.setTag(cityCode);
            baseEvent.setMsg("获取列表失败");
            EventBus.getDefault().post(baseEvent);
        }
    }
}
