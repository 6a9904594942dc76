/*
 * Sends a photo request for slot id with a type and the session. Only type 1 attaches image data,
 * and only type 1 turns the reply into a J_Photo holding the small and big image values for that
 * slot.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.bean.J_Photo;
import com.sd.config.J_Config;
import com.sd.util.J_Base64;
import com.sd.util.J_FileUtils;

import org.json.JSONObject;

/**
 * 上传图片
 */

public class J_UploadPhotoProtocol extends J_AbxProtocol<J_Photo> {

    public J_UploadPhotoProtocol(int id, int type, String path) {
        this.id = id;
        this.type = type;
        this.path = path;
    }

    int id;
    int type;
    String path;

    @Override
    public String path() {
        return path;
    }

    @Override
    public String url() {
        return super.url() + "yh_user_img_up_1_0.do";
    }

    public int getType() {
        return type;
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        // For any other type path is never read, so it may be null or point to no file.
        if (type == 1) {
            jsonObject.addProperty("imgdata", J_Base64.encode(J_FileUtils.toByteArray(path())));
        }
        return jsonObject.toString();
    }

    @Override
    protected J_Photo response(String response) throws Exception {
        J_Photo j_photo = null;
        // Other types return null without parsing the reply. For id 3, the keys read are "img_3_s"
        // and "img_3_b", and an absent key throws.
        if (type == 1) {
            j_photo = new J_Photo();
            JSONObject jb = new JSONObject(response);
            j_photo.setImg_x_s(jb.getString("img_" + id + "_s"));
            j_photo.setImg_x_b(jb.getString("img_" + id + "_b"));
            j_photo.setId(String.valueOf(id));
        }
        return j_photo;
    }

}
