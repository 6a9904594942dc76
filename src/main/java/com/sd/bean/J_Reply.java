/*
 * Plain serializable holder for one reply's author, car, position, speed and text, read and
 * written only through its getters and setters.
 */
package com.sd.bean;

import java.io.Serializable;

/**
 * A reply to a message of the message list.
 */
public class J_Reply implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Every field is text and starts as an empty string, so a value that was never set reads as ""
     * rather than null.
     */
    String id = "";
    String user_id = "";
    String user_name = "";
    String head_img = "";
    String car_img = "";
    String time = "";
    /**
     * Position and speed are held as the text they arrive in; nothing here parses or checks them.
     */
    String latitude = "";
    String longitude = "";
    String speed = "";
    String content = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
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

    public String getCar_img() {
        return car_img;
    }

    public void setCar_img(String car_img) {
        this.car_img = car_img;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
