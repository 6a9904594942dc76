/*
 * Requests a verification code for a phone number, sending the device imei from J_Config and a key
 * derived from tel. As in J_UserCancleProtocol, J_Response is a type parameter and the overrides
 * only return the parent's results.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;
import com.sd.util.J_Md5;

import java.util.List;

/**
 * 获取验证码
 * 
 * @param <J_Response>
 */

public class J_VerifyCodeProtocol<J_Response> extends J_AbxProtocol<List<J_Response>> {

    public J_VerifyCodeProtocol(String tel, String type) {
        this.tel = tel;
        this.type = type;
    }

    String tel;
    String type;

    @Override
    public String url() {
        return super.url() + "gg_user_getvc_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("imei", J_Config.get().getImei());
        jsonObject.addProperty("tel", tel);
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        jsonObject.addProperty("type", type);
        // key is J_Md5.MD5_32 of tel followed by a fixed suffix, so it differs for each number; a
        // null tel is concatenated as the text "null".
        jsonObject.addProperty("key", J_Md5.MD5_32(tel + "YOUR_VC_KEY_SALT"));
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
