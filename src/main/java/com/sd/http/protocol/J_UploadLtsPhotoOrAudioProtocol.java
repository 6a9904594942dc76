/*
 * Uploads a chat picture or voice file, marked by the int type, with the session and the encoded
 * bytes of the file at path(). An optional bjurl value from the reply is kept for getBjUrl().
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;
import com.sd.util.J_Base64;
import com.sd.util.J_FileUtils;

import org.json.JSONObject;

/**
 * 上传聊天图片或语音
 */
public class J_UploadLtsPhotoOrAudioProtocol extends J_AbxProtocol {
    public J_UploadLtsPhotoOrAudioProtocol(String path, int type) {
        this.path = path;
        this.type = type;
    }

    String path;
    int type;
    String mBjUrl;

    @Override
    public String url() {
        return super.url() + "yh_cy_imgmic_upload_1_0.do";
    }

    @Override
    public String path() {
        return path;
    }

    /**
     * Lets a caller holding the protocol tell which kind of upload it sent.
     */
    public int getType() {
        return type;
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("data", J_Base64.encode(J_FileUtils.toByteArray(path())));
        return jsonObject.toString();
    }

    @Override
    protected Object response(String response) throws Exception {
        JSONObject jb = new JSONObject(response);
        // The has() guard makes bjurl optional: without it getBjUrl() stays null, or keeps the
        // value from an earlier reply on the same instance.
        if (jb.has("bjurl")) {
            mBjUrl = jb.getString("bjurl");
        }

        return super.response(response);
    }

    public String getBjUrl() {
        return mBjUrl;
    }
}
