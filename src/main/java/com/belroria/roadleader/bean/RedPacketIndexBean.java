/*
 * Plain holder for an index response: result code, message, the pond and rp_time ints, a list of
 * RedPacket items and the double icon_total. Nothing is parsed or checked here; numbers default to
 * 0, and rp_list stays null until setRp_list is called.
 */
package com.belroria.roadleader.bean;

import java.util.List;

public class RedPacketIndexBean {
    private int result;
    private String msg;
    private int pond;
    private int rp_time;
    private List<RedPacket> rp_list;
    private double icon_total;//小红包显示的金额

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getPond() {
        return pond;
    }

    public void setPond(int pond) {
        this.pond = pond;
    }

    public int getRp_time() {
        return rp_time;
    }

    public void setRp_time(int rp_time) {
        this.rp_time = rp_time;
    }

    public List<RedPacket> getRp_list() {
        return rp_list;
    }

    public void setRp_list(List<RedPacket> rp_list) {
        this.rp_list = rp_list;
    }

    public double getIcon_total() {
        return icon_total;
    }

    public void setIcon_total(double icon_total) {
        this.icon_total = icon_total;
    }
}
