/*
 * Fetches a list of FM stations, optionally for one city, and posts it on the EventBus as an
 * ArrayList of FMBean. getRequestBody sends a token entry and, when present, cityCode, through
 * RequestBodyWithoutCharset to fm_lw_4110 under getFMHost(). On a result of 0, each element of the
 * list array becomes an FMBean and the list is posted with id 8157. Otherwise id 8158 is posted
 * with a message. Every event carries cityCode as its tag.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.bean.FMBean;
import com.belroria.roadleader.bean.eventbus.BaseEvent;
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

public class GetMoreFmListNet extends BaseProtocol {
    private String TAG = GetMoreFmListNet.class.getSimpleName();
    private String cityCode;

    public GetMoreFmListNet() {

    }

    /**
     * 获取更多FM列表
     */
    public GetMoreFmListNet(String cityCode) {
        this.cityCode = cityCode;
    }

    @Override
    protected RequestBody getRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token","t");
            // The key is omitted whenever StringUtils.isValid rejects cityCode. With the
            // no-argument constructor, cityCode stays null.
            if (StringUtils.isValid(cityCode)){
                jsonObject.put("cityCode",cityCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBodyWithoutCharset.create(jsonObject.toString());
    }

    @Override
    String getUrl() {
        return getFMHost() + "fm_lw_4110";
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        BaseEvent baseEvent = new BaseEvent();
        baseEvent.setEventId(8158);
        baseEvent.setTag(cityCode);
        baseEvent.setMsg("获取列表失败");
        EventBus.getDefault().post(baseEvent);
    }

    @Override
    void onReqSuccess(Response response) {
        BaseEvent baseEvent = new BaseEvent();
        try {
            String result = response.body().string();
            LogUtils.d(TAG, "onReqSuccess: " + result);
            JSONObject resJson = new JSONObject(result);
            int res = resJson.optInt("result");
            if (res == 0) { // 成功
                ArrayList<FMBean> fmList = new ArrayList<FMBean>();
                JSONArray array = resJson.optJSONArray("list");
                // A missing or non-array list still counts as success: optJSONArray returns null,
                // the loop is skipped, and an empty list is posted with id 8157.
                if (array!=null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        FMBean fmBean = FMBean.fromJson(json);
                        fmList.add(fmBean);
                    }
                }
                baseEvent.setEventId(8157);
                baseEvent.setTag(cityCode);
                baseEvent.setObject(fmList);
            } else {
                baseEvent.setEventId(8158);
                baseEvent.setTag(cityCode);
                // The server's msg is passed on when present; for example, {"result":3,"msg":"x"}
                // posts 8158 with msg x. Without msg, the fixed fallback text is used.
                baseEvent.setMsg(resJson.optString("msg","获取列表失败"));
            }
            EventBus.getDefault().post(baseEvent);
        } catch (Exception e) {
            e.printStackTrace();
            baseEvent.setEventId(8158);
            baseEvent.setTag(cityCode);
            baseEvent.setMsg("获取列表失败");
            EventBus.getDefault().post(baseEvent);
        }
    }
}
