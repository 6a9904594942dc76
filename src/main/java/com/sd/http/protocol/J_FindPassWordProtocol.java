/*
 * Builds a password-retrieval request: the constructor hashes the new password with J_Md5.MD5_32
 * before storing it, so post() sends only that hash with the phone number, verification code,
 * session id and c_s. The base response hook is kept, so the list result stays null.
 */
package com.sd.http.protocol;

import com.google.gson.JsonObject;
import com.sd.config.J_Config;
import com.sd.util.J_Md5;

import java.util.List;

public class J_FindPassWordProtocol<J_Response> extends J_AbxProtocol<List<J_Response>>{

    String tel="",new_pwd="",vccode="";
    public J_FindPassWordProtocol(String tel,String vccode,String new_pwd){
        this.tel=tel;
        this.vccode=vccode;
        // Hashing happens once, here; if post() hashed as well, the server would receive a hash of
        // the hash.
        this.new_pwd= J_Md5.MD5_32(new_pwd);
    }
    @Override
    public String url(){
        return super.url()+"yh_user_retrieve_pwd_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("sid", J_Config.get().getSession());
        jsonObject.addProperty("tel",tel);
        jsonObject.addProperty("new_pwd",new_pwd);
        jsonObject.addProperty("c_s", String.valueOf(J_Config.get().getCS()));
        jsonObject.addProperty("vccode",vccode);
        return jsonObject.toString();
    }

    @Override
    public List<J_Response> parseResponse(String json) throws Exception {
        return super.parseResponse(json);
    }


    @Override
    public List<J_Response> getResponse() {
        return super.getResponse();
    }

}
