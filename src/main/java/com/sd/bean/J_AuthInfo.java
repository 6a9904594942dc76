/*
 * Holds one record of string fields, each read and written through a getter/setter pair, on top of
 * whatever J_Response carries. It is Serializable, so instances can be written out and read back
 * while the class keeps the same fields and serialVersionUID.
 */
package com.sd.bean;

import java.io.Serializable;

public class J_AuthInfo extends J_Response implements Serializable {
    /**
     * Fixed at 1L so the version check on deserialization passes; changing it makes earlier
     * serialized instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    String status;
    String name;
    String sfz_id;
    String img_sfz_z;
    String img_sfz_b;
    String img_sfz_s;
    String img_xsz;
    String bh;

    /**
     * Every field starts as the empty string, so each getter returns "" rather than null until a
     * setter stores something else, including null.
     */
    public J_AuthInfo() {
        status = "";
        name = "";
        sfz_id = "";
        img_sfz_z = "";
        img_sfz_b = "";
        img_sfz_s = "";
        img_xsz = "";
        bh = "";
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSfz_id() {
        return sfz_id;
    }

    public void setSfz_id(String sfz_id) {
        this.sfz_id = sfz_id;
    }

    public String getImg_sfz_z() {
        return img_sfz_z;
    }

    public void setImg_sfz_z(String img_sfz_z) {
        this.img_sfz_z = img_sfz_z;
    }

    public String getImg_sfz_b() {
        return img_sfz_b;
    }

    public void setImg_sfz_b(String img_sfz_b) {
        this.img_sfz_b = img_sfz_b;
    }

    public String getImg_sfz_s() {
        return img_sfz_s;
    }

    public void setImg_sfz_s(String img_sfz_s) {
        this.img_sfz_s = img_sfz_s;
    }

    public String getImg_xsz() {
        return img_xsz;
    }

    public void setImg_xsz(String img_xsz) {
        this.img_xsz = img_xsz;
    }

    public String getBh() {
        return bh;
    }

    public void setBh(String bh) {
        this.bh = bh;
    }
}
