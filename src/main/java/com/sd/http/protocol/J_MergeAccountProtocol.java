/*
 * Binds a phone number to a third-party id using a verification code, sending both with the
 * session values. The reply may carry a pwd value, which response(String) captures for getPwd()
 * before handing the rest of the reply to the base class's handling.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;

import org.json.JSONObject;

public class J_MergeAccountProtocol extends J_AbxProtocol {
    String tel;
    String third_id;
    String vccode;
    /**
     * Starts as an empty string, so getPwd() returns "" before a reply or when the reply has no
     * pwd.
     */
    String pwd = "";

    public J_MergeAccountProtocol(String tel, String third_id, String vccode) {
        this.tel = tel;
        this.third_id = third_id;
        this.vccode = vccode;
    }

    @Override
    public String url() {
        return super.url() + "yh_user_combinetel_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("third_id", third_id);
        jsonObject.addProperty("user_tel", tel);
        jsonObject.addProperty("code", vccode);
        jsonObject.addProperty("c_s", J_Config.get().getCS() + "");
        jsonObject.addProperty("sid", J_Config.get().getSession());
        return jsonObject.toString();
    }

    @Override
    protected Object response(String response) throws Exception {
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has("pwd"))
            pwd = jsonObject.getString("pwd");
        // The value returned comes from the base class's handling of the same reply.
        return super.response(response);
    }

    public String getPwd() {
        return pwd;
    }
}
