/*
 * Calls the pointin endpoint with only the session values and returns the reply's point string,
 * also keeping it in a field.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;

import org.json.JSONObject;

public class J_ObtainPointProtocol extends J_AbxProtocol<String> {
    String point;

    @Override
    public String url() {
        return super.url() + "yh_user_pointin_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("c_s", J_Config.get().getCS() + "");
        return jsonObject.toString();
    }

    @Override
    protected String response(String response) throws Exception {
        JSONObject jsonObject = new JSONObject(response);
        point = jsonObject.getString("point");
        return point;
    }
}
