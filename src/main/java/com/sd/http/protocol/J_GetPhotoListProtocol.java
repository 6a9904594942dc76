/*
 * Fetches the image list of one user, given either a bare user id or a J_Friend whose id is
 * copied. post() sends only the session values and that id. response(String) turns each imglist
 * entry into a J_Photo and records the reply's maxxh, and the friend passed in can be read back
 * with getJ_friend().
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.bean.J_Friend;
import com.sd.bean.J_Photo;
import com.sd.config.J_Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class J_GetPhotoListProtocol extends J_AbxProtocol<List<J_Photo>> {
    J_Friend mJ_friend;
    String maxxh;
    String id;

    /**
     * With this constructor mJ_friend stays null, so getJ_friend() returns null.
     */
    public J_GetPhotoListProtocol(String id) {
        this.id = id;
    }

    public J_GetPhotoListProtocol(J_Friend mJ_friend) {
        this.mJ_friend = mJ_friend;
        // The id is copied once here, so later changes to the friend's id are not sent.
        this.id = mJ_friend.getId();
    }

    @Override
    public String url() {
        return super.url() + "yh_user_img_list_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("c_s", J_Config.get().getCS() + "");
        jsonObject.addProperty("user_id", id);
        return jsonObject.toString();
    }

    @Override
    protected List<J_Photo> response(String response) throws Exception {
        JSONObject jsonObject = new JSONObject(response);
        List<J_Photo> list = new ArrayList<>();
        // maxxh is required in the reply; it is kept as a string for getMaxxh().
        maxxh = jsonObject.getString("maxxh");
        JSONArray jsonArray = jsonObject.getJSONArray("imglist");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            J_Photo j_photo = new J_Photo();
            j_photo.setImg_x_b(object.getString("img_b"));
            j_photo.setImg_x_s(object.getString("img_s"));
            // The photo's id comes from the tpxh key.
            j_photo.setId(object.getString("tpxh"));
            list.add(j_photo);
        }
        return list;
    }

    public J_Friend getJ_friend() {
        return mJ_friend;
    }

    public String getMaxxh() {
        return maxxh;
    }
}
