/*
 * Holds an answer-round result as parsed from JSON. With private fields, no setters and no
 * constructor arguments, the fields can only be filled by reflection-based parsing and otherwise
 * stay null.
 */
package com.belroria.roadleader.bean;

/**
 * Result of a submitted answer round: the prize name, period, who took part and when, the
 * unique code and the time taken in seconds.
 */
public class AnswerResult {
    private String name;
    private String np;
    private String nickname;
    private String nick;
    private String time;
    private String uc;
    /**
     * Kept as a String, so any arithmetic on the seconds needs parsing first.
     */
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
