/*
 * A flat, read-only record of seven strings filled by parsing. Every field is text, including sec,
 * so a caller that compares or sorts by seconds must parse it first.
 */
package com.belroria.roadleader.entity;

/**
 * One result of a challenge round: prize name, period, who took part (name and IP), when, the
 * unique code and the seconds taken.
 */
public class OneBuyAchievementsEntity {
    private String name;
    private String np;
    /**
     * nickname and nick are separate fields, and each getter returns only its own.
     */
    private String nickname;
    private String nick;
    private String time;
    private String uc;
    private String sec;

    public String getName() {
        return name;
    }

    public String getNp() {
        return np;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNick() {
        return nick;
    }

    public String getTime() {
        return time;
    }

    public String getUc() {
        return uc;
    }

    public String getSec() {
        return sec;
    }
}
