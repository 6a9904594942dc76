/*
 * Sends the user id and a gps string as a form post. On a zero result it replaces the local city
 * table through CityListDao with the cities from the response's "list" array. Nothing is posted to
 * the EventBus, so the only effect is on the table contents. Failures are only logged and leave
 * the table untouched, unless parsing fails after the table was cleared.
 */
package com.belroria.roadleader.net;

import com.belroria.roadleader.dao.CityListDao;
import com.belroria.roadleader.entity.CityEntity;
import com.belroria.roadleader.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCityListNet extends BaseProtocol {
    private String TAG = GetCityListNet.class.getSimpleName();
    private String uid;
    private String gps;

    public GetCityListNet(String userId, String gps) {
        this.uid = userId;
        this.gps = gps;
    }

    @Override
    protected RequestBody getRequestBody() {
        // OkHttp's FormBody.Builder.add throws on a null name or value, so uid and gps must be
        // non-null.
        RequestBody requestBody = new FormBody.Builder()
                .add("userid", uid)
                .add("gps", gps)
                .build();
        LogUtils.d(TAG, "uid=" + uid + ";gps=" + gps);
        return requestBody;
    }

    @Override
    String getUrl() {
        return getHost() + "luba_zjblk_servcity";
    }

    @Override
    void onReqSuccess(Response response) {
        try {
            String responseData = response.body().string();
            JSONObject dataJson = new JSONObject(responseData);
            // Parsing and storing happen before logging, so an exception in parseJsonCity skips
            // the log line below.
            parseJsonCity(dataJson);
            StringBuilder responseEntity = new StringBuilder();
            if (response != null) {
                responseEntity.append("Code:").append(response.code()).append(",Message:").append(response.message()).append(",Response body:").append(responseData);
                LogUtils.d(TAG, responseEntity.toString());
            } else {
                LogUtils.d(TAG, "Request Error!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void onReqFailure(Response response, Exception e) {
        // Only logged; callers get no event for a transport failure.
        LogUtils.e(TAG, "onReqFailure response=" + response + ";e=" + e);
    }

    private void parseJsonCity(JSONObject dataJson) {
        try {
            // getInt throws JSONException when "result" is missing, unlike the optInt calls in the
            // other requests, so such a body leaves the table unchanged.
            int result = dataJson.getInt("result");
            if (result == 0) {
                //清除城市列表表
                CityListDao.deleteAll();
                int id = 0;
                String code;
                String name;
                String d_gps;
                int radius;
                String dn;
                JSONObject jsonAsyncPhotoRet;
                // optJSONArray gives null when "list" is absent. items.length() then throws a
                // NullPointerException, which escapes this catch and reaches onReqSuccess's catch
                // after the table was already emptied.
                JSONArray items = dataJson.optJSONArray("list");
                List<CityEntity> cityEntityList = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    jsonAsyncPhotoRet = items.getJSONObject(i);
                    id = jsonAsyncPhotoRet.optInt("id");
                    code = jsonAsyncPhotoRet.optString("code");
                    name = jsonAsyncPhotoRet.optString("name");
                    d_gps = jsonAsyncPhotoRet.optString("d_gps");
                    radius = jsonAsyncPhotoRet.optInt("radius");
                    dn = jsonAsyncPhotoRet.optString("dn");
                    // Each city is written through CityListDao.addCity, which returns the stored
                    // entity.
                    CityEntity cityEntity = CityListDao.addCity(id, code, name, d_gps, radius, dn);
                    cityEntity.setDn(jsonAsyncPhotoRet.optString("dn"));
                    cityEntityList.add(cityEntity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
