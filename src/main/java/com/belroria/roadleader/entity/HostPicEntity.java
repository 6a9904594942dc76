/*
 * Picture record read from a JSON object's url, time and id keys; missing keys give empty strings
 * for url and time and 0 for id, and there are no setters.
 */
package com.belroria.roadleader.entity;

import org.json.JSONObject;

/**
 * 图片Entity
 */
public class HostPicEntity {
    private String TAG = HostPicEntity.class.getSimpleName();
    private String url;
    private String time;//时间戳
    private int id;

    public HostPicEntity(JSONObject jsonObject){
        url = jsonObject.optString("url");
        time = jsonObject.optString("time");
        id = jsonObject.optInt("id");
    }

    public String getUrl() {
        return url;
    }

    public String getTime() {
        return time;
    }

    public int getId() {
        return id;
    }
}
