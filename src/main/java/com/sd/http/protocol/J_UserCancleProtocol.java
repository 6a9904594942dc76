/*
 * Posts the session, user_id and c_s to yh_user_logout_1_0.do, the same endpoint and fields as
 * J_UsrLogoutProtocol, but typed to yield a List. J_Response here is the class's own type
 * parameter, so the caller chooses the element type; parseResponse and getResponse only return the
 * parent's results.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;

import java.util.List;

/**
 * 用户注销
 * 
 * @param <J_Response>
 */

public class J_UserCancleProtocol<J_Response> extends J_AbxProtocol<List<J_Response>> {

    public J_UserCancleProtocol(String user_id) {
        this.user_id = user_id;
    }

    String user_id;

    @Override
    public String url() {
        return super.url() + "yh_user_logout_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("user_id", user_id);
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        return jsonObject.toString();
    }

    @Override
    public List<J_Response> parseResponse(String response) throws Exception {
        return super.parseResponse(response);
    }

    @Override
    public List<J_Response> getResponse() {
        return super.getResponse();
    }
}
