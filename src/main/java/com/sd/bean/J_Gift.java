/*
 * Serializable gift record with name, image URL, price, count and an optional sender, plus a
 * static factory that builds the two fixed room gifts by numeric id.
 */
package com.sd.bean;

import java.io.Serializable;

/**
 * A gift of the live room gift list; jFriend is the sender when it arrives as a message.
 */
public class J_Gift implements Serializable {
    private static final long serialVersionUID = 1L;
    String id = "";
    String name = "";
    String url = "";
    String money = "";
    String type = "";
    /**
     * count defaults to 0 and money to "", and the factory leaves both at these defaults.
     */
    int count;
    /**
     * Unlike the other fields, jFriend starts null and stays null until setJFriend is called.
     */
    J_Friend jFriend;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public J_Friend getJFriend() {
        return jFriend;
    }

    public void setJFriend(J_Friend jFriend) {
        this.jFriend = jFriend;
    }

    /**
     * The gifts a room offers, as the live room lists them: 1 flowers, 2 egg. Other ids give null.
     */
    public static J_Gift getGiftById(int id) {
        // The gift is built before the switch; for any id other than 1 or 2 it is discarded and
        // null is returned, so callers must check the result.
        J_Gift gift = new J_Gift();
        gift.setId(String.valueOf(id));
        switch (id) {
            case 1:
                gift.setName("鲜花");
                gift.setUrl("asset:///gifts/hua.png");
                return gift;
            case 2:
                gift.setName("鸡蛋");
                gift.setUrl("asset:///gifts/egg.png");
                return gift;
            default:
                return null;
        }
    }
}
