/*
 * Serializable holder for the pd_id, pd_name, pd_ucount, pd_online and type strings. Values are
 * set through the constructor or the setters without any validation.
 */
package com.belroria.roadleader.entity;

import java.io.Serializable;

public class ChannelEntity implements Serializable {

    private String pd_id;
    private String pd_name;
    private String pd_ucount;
    private String pd_online;
    private String type;

    /**
     * The type codes are Strings, so they must be compared with type using equals, not ==.
     */
    public static final String TYPE_COMMON = "1";
    public static final String TYPE_CITY = "2";
    public static final String TYPE_PERSONAL = "3";
    public static final String TYPE_CUSTOM = "4";

    public static final String CUSTOM_CHANNEL_TYPE_GAS = "hjq";

    public ChannelEntity(String pd_id, String pd_name, String pd_ucount, String pd_online, String type) {
        this.pd_id = pd_id;
        this.pd_name = pd_name;
        this.pd_ucount = pd_ucount;
        this.pd_online = pd_online;
        this.type = type;
    }

    public String getPd_id() {
        return pd_id;
    }

    public void setPd_id(String pd_id) {
        this.pd_id = pd_id;
    }

    public String getPd_name() {
        return pd_name;
    }

    public void setPd_name(String pd_name) {
        this.pd_name = pd_name;
    }

    public String getPd_ucount() {
        return pd_ucount;
    }

    public void setPd_ucount(String pd_ucount) {
        this.pd_ucount = pd_ucount;
    }

    public String getPd_online() {
        return pd_online;
    }

    public void setPd_online(String pd_online) {
        this.pd_online = pd_online;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
