/*
 * Holds the signed-in user's profile, car and account fields as text and is stored in serialized
 * form, so one object travels between the login reply, the preferences and the screens that edit
 * it. Screens take a clone to change and send, and only put the accepted copy back in the store.
 */
package com.sd.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in user, filled by Gson from the login reply (field names are the reply's keys)
 * and kept in the preferences under this class's name; sid is the session of that login.
 */
public class J_Usr implements Serializable, Cloneable {
    /**
     * Fixed because the user is kept serialized in the preferences: a stored user stays readable
     * after compatible class changes, and changing this number makes the stored copy fail to load.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The initial "" values remain for any key the reply leaves out, because Gson fills fields
     * after the no-argument constructor has run.
     */
    String id = "";
    String name = "";
    String head_img = "";
    String tel = "";
    /**
     * Only the getter and setter touch the session; this class never checks it.
     */
    String sid = "";
    String sex = "";
    String sign = "";
    String birthday = "";
    String province = "";
    String city = "";
    String car_name = "";
    String car_img = "";
    String car_id = "";
    String zjb_id = "";
    String is_pos = "";
    String is_vip = "";
    String myim_id = "";
    String point = "";
    String sum = "";
    String wx_id = "";
    String pwd = "";
    String login_code = "";
    String loing_type = "";
    /**
     * Has no initial value, so it stays null when the reply carries no such key; callers of
     * getJslst must allow for that.
     */
    List<String> jslst;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCar_name() {
        return car_name;
    }

    public void setCar_name(String car_name) {
        this.car_name = car_name;
    }

    public String getCar_img() {
        return car_img;
    }

    public void setCar_img(String car_img) {
        this.car_img = car_img;
    }

    public String getCar_id() {
        return car_id;
    }

    public void setCar_id(String car_id) {
        this.car_id = car_id;
    }

    public String getZjb_id() {
        return zjb_id;
    }

    public String getIs_pos() {
        return is_pos;
    }

    public void setIs_pos(String is_pos) {
        this.is_pos = is_pos;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public void setMyim_id(String myim_id) {
        this.myim_id = myim_id;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getWx_id() {
        return wx_id;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setLogin_code(String login_code) {
        this.login_code = login_code;
    }

    public String getLoing_type() {
        return loing_type;
    }

    public void setLoing_type(String loing_type) {
        this.loing_type = loing_type;
    }

    public List<String> getJslst() {
        return jslst;
    }

    /**
     * A copy to edit and send, leaving the stored user as it is until the server accepts.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields one level deep: the Strings are immutable, but jslst is the
        // same list in the copy and the original.
        return super.clone();
    }
}
