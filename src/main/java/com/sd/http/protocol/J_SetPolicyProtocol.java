/*
 * Sends a policy setting (type, cityinfo, receiveinfo) with the current J_Config session and keeps
 * the cityinfo and receiveinfo the server sends back. After response() runs, the fields and their
 * getters hold the server's values instead of the constructor's.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;

import org.json.JSONObject;

/**
 * 设置策略
 *
 */

public class J_SetPolicyProtocol extends J_AbxProtocol {

    int type;
    /**
     * The "" defaults are always overwritten by the constructor; a null argument is added by Gson
     * as JSON null.
     */
    String cityinfo="";
    String receiveinfo="";

    public J_SetPolicyProtocol(String cityinfo,String receiveinfo,int type) {
        this.cityinfo=cityinfo;
        this.receiveinfo=receiveinfo;
        this.type=type;
    }

    @Override
    public String url() {
        return super.url() + "yh_user_setpolicy_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("cityinfo", cityinfo);
        jsonObject.addProperty("receiveinfo", receiveinfo);
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        jsonObject.addProperty("c_v", J_Config.get().getCV());
        jsonObject.addProperty("sid", J_Config.get().getSession());
        return jsonObject.toString();
    }

    @Override
    protected Object response(String response) throws Exception {
        // Both keys must be present, since getString throws otherwise and the parent response() is
        // then never reached.
        JSONObject jb =new JSONObject(response);
        cityinfo=jb.getString("cityinfo");
        receiveinfo=jb.getString("receiveinfo");
        return super.response(response);
    }

    public String getCityinfo() {
        return cityinfo;
    }

    public String getReceiveinfo() {
        return receiveinfo;
    }
}
