/*
 * Plain holder for the response fields documented below, with one getter and one setter each and
 * no logic.
 */
package com.belroria.roadleader.entity;

public class CheckUserShutupStateEntity {

    /**
     * msg : 回应消息
     * lastLength : 禁言剩余时间长度
     * lastTime : 禁言/解除禁言时间戳
     * result : 0是正常，1是禁言，其他错误
     * userid_zb : 直播间主播id
     */

    private String msg;
    private int lastLength;
    private int lastTime;
    /**
     * A result that was never set reads 0, which the doc above lists as the normal state, so an
     * unset result cannot be told apart from a normal one.
     */
    private int result;
    private String userid_zb;
    /**
     * Not covered by the field doc above; stored as given, with no check.
     */
    private int notSpeaking;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getLastLength() {
        return lastLength;
    }

    public void setLastLength(int lastLength) {
        this.lastLength = lastLength;
    }

    public int getLastTime() {
        return lastTime;
    }

    public void setLastTime(int lastTime) {
        this.lastTime = lastTime;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getUserid_zb() {
        return userid_zb;
    }

    public void setUserid_zb(String userid_zb) {
        this.userid_zb = userid_zb;
    }

    public int getNotSpeaking() {
        return notSpeaking;
    }

    public void setNotSpeaking(int notSpeaking) {
        this.notSpeaking = notSpeaking;
    }
}
