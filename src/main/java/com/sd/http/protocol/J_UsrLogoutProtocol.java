/*
 * Sends a logout request with the current session and the given user id; with no reply handling of
 * its own, its result comes wholly from J_AbxProtocol.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;

/**
 * 用户注销
 * 
 */

public class J_UsrLogoutProtocol extends J_AbxProtocol {

    public J_UsrLogoutProtocol(String usr_id) {
        this.usr_id = usr_id;
    }

    /**
     * A null constructor argument replaces the "" default and is sent as JSON null.
     */
    String usr_id = "";

    @Override
    public String url() {
        return super.url() + "yh_user_logout_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("user_id", usr_id);
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        return jsonObject.toString();
    }
}
