/*
 * Describes one room as a plain data record. Its string fields start non-null: some have defaults
 * and the constructor empties the rest. The nested J_Address and J_Friend objects are created with
 * the room. Two nested interfaces give int codes for room types and for join/leave actions.
 */
package com.sd.bean;

public class J_Room {
    /**
     * Room type codes as ints, while is_video below is kept as a String.
     */
    public interface Type {
        int NULL = 1;
        int ZJB = 2;
        int VIDEO = 3;
    }

    /**
     * Codes for entering or leaving a room.
     */
    public interface Operate {
        int JOIN = 1;
        int LEAVE = 2;
    }

    /**
     * These five fields get their empty values in the constructor; the flag fields below carry
     * their own defaults.
     */
    String id , title , index_img ;
    /**
     * Defaults to "3", the string form of Type.VIDEO's value.
     */
    String is_video = "3" ;
    String live_url , voice_url ;
    /**
     * Created eagerly so getJ_address and getJ_friend return an object unless a setter replaces it
     * with null.
     */
    J_Address mJ_address = new J_Address();
    /**
     * Flags are held as strings, here "0", "" and "0", not as booleans or ints.
     */
    String is_viraddress = "0" ;
    String is_gz = "" ;
    String gift = "0";
    J_Friend mJ_friend = new J_Friend();

    /**
     * Fills the fields that have no initializer, so no String field of a new room starts as null.
     */
    public J_Room() {
        id = "";
        title = "";
        index_img = "";
        live_url = "";
        voice_url = "";
    }

    public J_Friend getJ_friend() {
        return mJ_friend;
    }

    public void setJ_friend(J_Friend j_friend) {
        mJ_friend = j_friend;
    }

    public String getIs_gz() {
        return is_gz;
    }

    public void setIs_gz(String is_gz) {
        this.is_gz = is_gz;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public String getIs_viraddress() {
        return is_viraddress;
    }

    public void setIs_viraddress(String is_viraddress) {
        this.is_viraddress = is_viraddress;
    }

    public String getLive_url() {
        return live_url;
    }

    public void setLive_url(String live_url) {
        this.live_url = live_url;
    }

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_video() {
        return is_video;
    }

    public void setIs_video(String is_video) {
        this.is_video = is_video;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIndex_img() {
        return index_img;
    }

    public void setIndex_img(String index_img) {
        this.index_img = index_img;
    }

    public J_Address getJ_address() {
        return mJ_address;
    }

    public void setJ_address(J_Address j_address) {
        mJ_address = j_address;
    }
}
