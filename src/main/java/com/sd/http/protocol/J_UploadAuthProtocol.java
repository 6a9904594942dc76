/*
 * Uploads the file at the given path, sending the J_Base64.encode result of the bytes
 * J_FileUtils.toByteArray reads from path(), together with an id and the session. The "img" value
 * from the reply is kept for getImg().
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;
import com.sd.util.J_Base64;
import com.sd.util.J_FileUtils;

import org.json.JSONObject;

/**
 * 上传认证
 */

public class J_UploadAuthProtocol extends J_AbxProtocol {

    public J_UploadAuthProtocol(String path, int id) {
        this.path = path;
        this.id = id;
    }

    String path;
    String img;
    int id;

    @Override
    public String url() {
        return super.url() + "yh_user_shimin_upimage_1_0.do";
    }

    @Override
    public String path() {
        return path;
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("imgdata", J_Base64.encode(J_FileUtils.toByteArray(path())));
        return jsonObject.toString();
    }

    @Override
    protected Object response(String response) throws Exception {
        JSONObject jo = new JSONObject(response);
        // img stays null until a reply is parsed; a reply without "img" throws here, before the
        // parent response() runs.
        img = jo.getString("img");
        return super.response(response);
    }

    public String getImg() {
        return img;
    }
}
