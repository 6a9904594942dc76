/*
 * A read-only record of one list of codes plus four strings, filled by parsing. Because the codes
 * stay strings, leading zeros survive, and the list keeps its received order.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * The user's codes in one period: the codes, when, name and IP, and the unique code.
 */
public class OneBuyMyNumberEntity {
    private List<String> list;
    private String ts;
    private String nickname;
    private String nick;
    private String mc;

    public List<String> getList() {
        return list;
    }

    public String getTs() {
        return ts;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNick() {
        return nick;
    }

    public String getMc() {
        return mc;
    }
}
