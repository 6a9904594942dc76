/*
 * Fetches three values, sum, sign and point, for the session user. response(String) stores them in
 * fields and returns an empty string, so callers read the results through the getters.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;

import org.json.JSONObject;

public class J_ObtainPersonInformationProtocol extends J_AbxProtocol {
    String sum;
    String sign;
    String point;

    @Override
    public String url() {
        return super.url() + "yh_user_pointinfo_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("c_s", J_Config.get().getCS() + "");
        return jsonObject.toString();
    }

    @Override
    protected Object response(String response) throws Exception {
        JSONObject jsonObject = new JSONObject(response);
        // All three keys are required and read as strings; the getters return null until a reply
        // is parsed.
        sum = jsonObject.getString("sum");
        sign = jsonObject.getString("sign");
        point = jsonObject.getString("point");
        return "";
    }

    public String getSum() {
        return sum;
    }

    public String getSign() {
        return sign;
    }

    public String getPoint() {
        return point;
    }
}
