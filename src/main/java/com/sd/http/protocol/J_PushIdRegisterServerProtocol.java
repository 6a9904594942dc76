/*
 * Registers a push client id, cid, for the current session by sending it with the session values.
 * The reply is left to the base class.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;

public class J_PushIdRegisterServerProtocol extends J_AbxProtocol {
    String cid = "";
    int type;

    public J_PushIdRegisterServerProtocol(String cid) {
        this.cid = cid;
    }

    @Override
    public String url() {
        return super.url() + "yh_mobile_reg_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("cid", cid);
        jsonObject.addProperty("c_s", J_Config.get().getCS() + "");
        return jsonObject.toString();
    }
}
