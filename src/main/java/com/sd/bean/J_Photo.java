/*
 * Serializable album photo with an id, a small URL (img_x_s) and a large URL (img_x_b), all
 * defaulting to "", plus an int tag.
 */
package com.sd.bean;

import java.io.Serializable;

/**
 * One photo of a user's album: small and large image URLs; tag is the view position it
 * is shown at.
 */
public class J_Photo implements Serializable {
    private static final long serialVersionUID = 1L;
    String id = "";
    String img_x_s = "";
    String img_x_b = "";
    /**
     * tag defaults to 0 until setTag is called.
     */
    int tag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg_x_s() {
        return img_x_s;
    }

    public void setImg_x_s(String img_x_s) {
        this.img_x_s = img_x_s;
    }

    public String getImg_x_b() {
        return img_x_b;
    }

    public void setImg_x_b(String img_x_b) {
        this.img_x_b = img_x_b;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
