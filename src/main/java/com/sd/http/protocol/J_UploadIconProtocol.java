/*
 * Uploads a new head image: the body holds the session, c_s and the J_Base64.encode result of the
 * file bytes read from path(). The reply must supply both s_img and img, which are then kept for
 * their getters.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;
import com.sd.util.J_Base64;
import com.sd.util.J_FileUtils;

import org.json.JSONObject;

/**
 * 上传头像
 *
 */

public class J_UploadIconProtocol extends J_AbxProtocol {

    public J_UploadIconProtocol(String path) {
        this.path=path;
    }

    String path;
    String s_img;
    String img;

    @Override
    public String url() {
        return super.url() + "yh_user_modifyhead_1_0.do";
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
        jsonObject.addProperty("imgdata", J_Base64.encode(J_FileUtils.toByteArray(path())));
        return jsonObject.toString();
    }

    @Override
    protected Object response(String response) throws Exception {
        JSONObject jsonObject = new JSONObject(response);
        // s_img is read first, so a reply that lacks only img throws after s_img has already been
        // set on this instance.
        s_img = jsonObject.getString("s_img");
        img = jsonObject.getString("img");
        return super.response(response);
    }

    public String getS_img() {
        return s_img;
    }

    public String getImg() {
        return img;
    }
}
