/*
 * Changes the session user's password, sending the old and new passwords only as J_Md5.MD5_32
 * hashes.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;
import com.sd.util.J_Md5;

public class J_ModifyPassWordProcotol extends J_AbxProtocol {
    String user_newpwd = "";
    String user_oldpwd = "";

    public J_ModifyPassWordProcotol(String user_newpwd, String user_oldpwd) {
        // Hashing here means post() sends the same hashes on every call, and getUser_newpwd()
        // returns the hashed new password, not the plain text.
        this.user_newpwd = J_Md5.MD5_32(user_newpwd);
        this.user_oldpwd = J_Md5.MD5_32(user_oldpwd);
    }


    @Override
    public String url() {
        return super.url() + "yh_user_modifypwd_1_0.do";
    }

    @Override
    public String post() {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("user_newpwd", user_newpwd);
        jsonObject.addProperty("user_oldpwd", user_oldpwd);
        jsonObject.addProperty("c_s", J_Config.get().getCS() + "");
        return jsonObject.toString();
    }

    public String getUser_newpwd() {
        return user_newpwd;
    }
}
