/*
 * Sends a point amount, a gift id and a recipient user id with the session values, and returns the
 * point string from the reply. The point field keeps the amount sent; the reply's value is only
 * returned.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;

import org.json.JSONObject;

public class J_PointDeductionProtocol extends J_AbxProtocol<String> {
    String point;
    String gift_id;
    String to_userid;
    
    /**
     * Values are stored as given; none is checked.
     */
    public J_PointDeductionProtocol(String point, String gift_id, String to_userid) {
        this.point = point;
        this.gift_id = gift_id;
        this.to_userid = to_userid;
    }

    @Override
    public String url() {
        return super.url() + "yh_user_pointout_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("point", point);
        jsonObject.addProperty("c_s", J_Config.get().getCS() + "");
        jsonObject.addProperty("gift_id",gift_id);
        jsonObject.addProperty("to_userid",to_userid);
        return jsonObject.toString();
    }

    @Override
    protected String response(String response) throws Exception {
        JSONObject jsonObject = new JSONObject(response);
        return jsonObject.getString("point");
    }
}
