/*
 * Serializable message record holding the poster's id, name, avatar and car image, a time, a
 * position kept as text, the content and a list of replies. Several fields, such as user_id,
 * car_img, is_gz and the coordinates, have setters but no getters here.
 */
package com.sd.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A message left to the user, with the replies to it.
 */
public class J_Message implements Serializable {
    private static final long serialVersionUID = 1L;
    String id = "";
    String user_id = "";
    String user_name = "";
    String head_img = "";
    String car_img = "";
    String time = "";
    String is_gz = "";
    /**
     * Coordinates are stored as strings as given, with no parsing into numbers.
     */
    String latitude = "";
    String longitude = "";
    String content = "";
    /**
     * The replies list starts empty and getJ_Replys returns it itself, so replies are added in
     * place, since there is no setter.
     */
    List<J_Reply> j_Replys = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public void setCar_img(String car_img) {
        this.car_img = car_img;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setIs_gz(String is_gz) {
        this.is_gz = is_gz;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<J_Reply> getJ_Replys() {
        return j_Replys;
    }
}
