/*
 * Logs a user in with a phone and password or a third-party id. post() sends the credentials, the
 * ua and c_v values from J_Config and a fixed ch_id, adding profile fields only for type 1.
 * response(String) maps the whole reply onto a J_Usr with Gson, then copies the request's
 * password, code and type onto it and takes the sid from the reply.
 */
package com.sd.http.protocol;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sd.bean.J_Usr;
import com.sd.config.J_Config;

import org.json.JSONObject;

public class J_LoginProtocol extends J_AbxProtocol<J_Usr> {
    String tel = "";
    String pwd = "";
    String type = "";
    String third_id = "";
    String head = "";
    String name = "";
    String sex = "";
    J_Usr user;
    String code="";

    /**
     * With this constructor head, name and sex stay empty strings.
     */
    public J_LoginProtocol(String tel, String pwd, String type, String third_id,String code) {

        this.tel = tel;
        this.pwd = pwd;
        this.type = type;
        this.third_id = third_id;
        this.code=code;

    }

    /**
     * With this constructor code stays an empty string, so user_code is sent as "".
     */
    public J_LoginProtocol(String tel, String pwd, String type, String third_id, String head, String name, String sex) {
        this.tel = tel;
        this.pwd = pwd;
        this.type = type;
        this.third_id = third_id;
        this.name = name;
        this.head = head;
        this.sex = sex;
    }

    @Override
    public String url() {
        return super.url() + "yh_user_login_1_0.do";
    }

    @Override
    public String post() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ch_id", "000000");
        jsonObject.addProperty("ua", J_Config.get().getUa());
        jsonObject.addProperty("user_pwd", pwd);
        jsonObject.addProperty("user_tel", tel);
        jsonObject.addProperty("user_code", code);
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("third_id", third_id);
        jsonObject.addProperty("c_s", J_Config.get().getCS() + "");
        jsonObject.addProperty("c_v", J_Config.get().getCV());
        // The head image, nickname and sex are sent only when type equals "1"; for any other type
        // they are left out.
        if ("1".equals(type)) {
            jsonObject.addProperty("headimgurl", head);
            jsonObject.addProperty("nickname", name);
            jsonObject.addProperty("sex", sex);
        }
        return jsonObject.toString();
    }

    @Override
    protected J_Usr response(String response) throws Exception {
        JSONObject jsonObject = new JSONObject(response);
        Gson gson = new Gson();
        // Gson fills the fields it can match from the reply; sid is then set explicitly with
        // getString, which throws if the reply has no sid.
        user = gson.fromJson(response, J_Usr.class);
        // The password, code and type stored on the user are the values this request sent, not
        // values from the reply.
        user.setPwd(pwd);
        user.setLogin_code(code);
        user.setLoing_type(type);
        user.setSid(jsonObject.getString("sid"));
        return user;
    }


}
