/*
 * Sends the same yh_user_setpolicy_1_0.do request as J_SetPolicyProtocol, but without c_v, and
 * types its result as List<J_Response>. It keeps no reply data of its own: parseResponse and
 * getResponse only return the parent's results, narrowed to the list type.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.bean.J_Response;
import com.sd.config.J_Config;

import java.util.List;

/**
 * 设置隐私
 */

public class J_SetPrivacyProtocol extends J_AbxProtocol<List<J_Response>> {

    /**
     * Arguments go into the body unchanged; null strings become JSON null and type is sent as a
     * JSON number.
     */
    public J_SetPrivacyProtocol(String cityinfo, String receiveinfo, int type) {
        this.cityinfo = cityinfo;
        this.receiveinfo = receiveinfo;
        this.type = type;
    }

    int type;
    String cityinfo;
    String receiveinfo;

    @Override
    public String url() {
        return super.url() + "yh_user_setpolicy_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("cityinfo", cityinfo);
        jsonObject.addProperty("receiveinfo", receiveinfo);
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        jsonObject.addProperty("type", type);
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
