/*
 * Holds an int stone, three more int values and two string lists, with accessors only. The lists
 * are stored and returned by reference, so a caller that edits a returned list changes what this
 * entity holds.
 */
package com.belroria.roadleader.entity;

import java.util.List;

public class OneBuyReikiStoneEntity {


    /**
     * new_flag : 0
     * coin_flag : 1
     * coin_per : 10
     * next_level : ["等级达到0级：佩戴物品需要2万分钟","等级达到4级：佩戴物品需要8~20万分钟","等级达到12级：佩戴物品需要50~600万分钟"]
     * appr_info : []
     */
    private int stone;
    /**
     * new_flag and coin_flag are ints rather than booleans, so they are tested as numbers, and 0
     * is also what an unset field reads.
     */
    private int new_flag;
    private int coin_flag;
    private int coin_per;
    /**
     * Each entry is kept as a whole string; nothing here parses the numbers inside the entries.
     */
    private List<String> next_level;
    private List<String> appr_info;

    public int getStone() {
        return stone;
    }

    public void setStone(int stone) {
        this.stone = stone;
    }

    public int getNew_flag() {
        return new_flag;
    }

    public void setNew_flag(int new_flag) {
        this.new_flag = new_flag;
    }

    public int getCoin_flag() {
        return coin_flag;
    }

    public void setCoin_flag(int coin_flag) {
        this.coin_flag = coin_flag;
    }

    public int getCoin_per() {
        return coin_per;
    }

    public void setCoin_per(int coin_per) {
        this.coin_per = coin_per;
    }

    public List<String> getNext_level() {
        return next_level;
    }

    public void setNext_level(List<String> next_level) {
        this.next_level = next_level;
    }

    public List<String> getAppr_info() {
        return appr_info;
    }

    public void setAppr_info(List<String> appr_info) {
        this.appr_info = appr_info;
    }
}
