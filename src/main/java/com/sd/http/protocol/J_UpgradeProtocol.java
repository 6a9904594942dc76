/*
 * Asks gg_upgrade_1_0.do about an upgrade and maps the whole JSON reply onto J_UpgradeBean with
 * Gson. The sid comes from the constructor, not from J_Config, so the no-argument form sends an
 * empty sid.
 */
package com.sd.http.protocol;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sd.bean.J_UpgradeBean;
import com.sd.config.J_Config;

public class J_UpgradeProtocol extends J_AbxProtocol<J_UpgradeBean> {

    public J_UpgradeProtocol() {
    }

    public J_UpgradeProtocol(String sid) {
        this.sid = sid;
    }

    String sid = "";

    @Override
    public String url() {
        return super.url() + "gg_upgrade_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", sid);
        jsonObject.addProperty("ch_id", "000000");
        jsonObject.addProperty("clent_type","1");
        // Unlike the other requests, c_s is not wrapped in String.valueOf, so its JSON type
        // follows the return type of getCS().
        jsonObject.addProperty("c_s", J_Config.get().getCS());
        jsonObject.addProperty("ua", J_Config.get().getUa());
        jsonObject.addProperty("c_v", J_Config.get().getCV());
        return jsonObject.toString();
    }

    @Override
    public J_UpgradeBean response(String response) throws Exception {
        Gson gson = new Gson();
        return gson.fromJson(response, J_UpgradeBean.class);
    }
}
