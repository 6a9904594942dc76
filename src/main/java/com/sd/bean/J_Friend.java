/*
 * Serializable user record that screens pass as an intent extra; J_UsrPhotos, for example, reads
 * it under the class name. Almost every text field defaults to "", so getters return an empty
 * string rather than null; jl is the one field that starts null. Identity is the id alone, because
 * equals and hashCode ignore every other field. jAddress and the three lists are created empty and
 * exposed directly, so callers fill them in place.
 */
package com.sd.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Another user as the lists, rooms and messages show them; jAddress is the last known
 * position, addrlist the track and frequentlist the usual places.
 */
public class J_Friend implements Serializable {
    private static final long serialVersionUID = 1L;
    String id = "";
    String name = "";
    String head_img = "";
    String car_img = "";
    String car_name = "";
    String index_img = "";
    String age = "";
    String is_gz = "";
    String room_id = "";
    String zjb_id = "";
    String sign = "";
    String sex = "";
    String birthday = "";
    String yhs = "";
    String title = "";
    /**
     * jl alone has no initial value, so getJl returns null until setJl is called.
     */
    String jl;
    String dlsj = "";
    String city = "";
    String province = "";
    String code = "";
    String gzcount = "";
    String lycount = "";
    String is_shiming = "";
    String lts_id = "";
    String lts_img = "";
    String lts_type = "";
    String rbID = "";
    String rcID = "";
    String tel = "";
    String type = "";
    String wx_id = "";
    String wx_name = "";
    /**
     * The int fields default to 0 until they are set.
     */
    int status;
    /**
     * No setter is declared for state, only a getter.
     */
    int state;
    /**
     * shutupState is the reverse of state: it has a setter but no getter here.
     */
    int shutupState;
    int tag;
    /**
     * getJAddress returns this instance itself, so position updates go into it and are seen by
     * every holder of this J_Friend object.
     */
    J_Address jAddress = new J_Address();
    /**
     * addrlist, frequentlist and imglist have getters only, so they are filled in place through
     * the lists those getters return.
     */
    List<J_Address> addrlist = new ArrayList<>();
    List<String> frequentlist = new ArrayList<>();
    List<String> imglist = new ArrayList<>();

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

    public String getCar_img() {
        return car_img;
    }

    public void setCar_img(String car_img) {
        this.car_img = car_img;
    }

    public void setCar_name(String car_name) {
        this.car_name = car_name;
    }

    public String getIndex_img() {
        return index_img;
    }

    public void setIndex_img(String index_img) {
        this.index_img = index_img;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getIs_gz() {
        return is_gz;
    }

    public void setIs_gz(String is_gz) {
        this.is_gz = is_gz;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getZjb_id() {
        return zjb_id;
    }

    public void setZjb_id(String zjb_id) {
        this.zjb_id = zjb_id;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setYhs(String yhs) {
        this.yhs = yhs;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJl() {
        return jl;
    }

    public void setJl(String jl) {
        this.jl = jl;
    }

    public String getDlsj() {
        return dlsj;
    }

    public void setDlsj(String dlsj) {
        this.dlsj = dlsj;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getGzcount() {
        return gzcount;
    }

    public void setGzcount(String gzcount) {
        this.gzcount = gzcount;
    }

    public String getLycount() {
        return lycount;
    }

    public void setLycount(String lycount) {
        this.lycount = lycount;
    }

    public void setIs_shiming(String is_shiming) {
        this.is_shiming = is_shiming;
    }

    public void setLts_id(String lts_id) {
        this.lts_id = lts_id;
    }

    public void setLts_img(String lts_img) {
        this.lts_img = lts_img;
    }

    public void setLts_type(String lts_type) {
        this.lts_type = lts_type;
    }

    public String getRbID() {
        return rbID;
    }

    public void setRbID(String rbID) {
        this.rbID = rbID;
    }

    public String getRcID() {
        return rcID;
    }

    public void setRcID(String rcID) {
        this.rcID = rcID;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWx_id(String wx_id) {
        this.wx_id = wx_id;
    }

    public void setWx_name(String wx_name) {
        this.wx_name = wx_name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getState() {
        return state;
    }

    public void setShutupState(int shutupState) {
        this.shutupState = shutupState;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public J_Address getJAddress() {
        return jAddress;
    }

    public List<J_Address> getAddrlist() {
        return addrlist;
    }

    public List<String> getFrequentlist() {
        return frequentlist;
    }

    public List<String> getImglist() {
        return imglist;
    }

    /**
     * The same user is the same friend, whichever list it came from (the map moves its marker).
     */
    @Override
    public boolean equals(Object o) {
        // Two friends with the same id are equal even if their names, positions or lists differ.
        // Because id defaults to "", two freshly made friends with no id set are also equal to
        // each other.
        return o instanceof J_Friend && id != null && id.equals(((J_Friend) o).id);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: equal ids give equal hashes, and a null id hashes to 0. For
        // example, two friends with id "7" count as the same key in a HashMap, so putting the
        // second one replaces the value stored for the first.
        return id == null ? 0 : id.hashCode();
    }
}
