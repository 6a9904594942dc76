/*
 * Mutable holder for one room or channel message: its text and file, two J_Friend records,
 * read/playing/own/history flags and an optional map position. Two setLatLng overloads parse the
 * position from text; the timestamp can be given as a long or a double. Unlike the other records,
 * it is not Serializable.
 */
package com.sd.bean;

import com.amap.api.maps.model.LatLng;

/**
 * A room or channel message (voice, text, picture...): messageType is its kind, time the
 * voice length in seconds, timestamp when it was sent, url the local file of a voice message.
 */
public class J_AudioMessage {
    String id = "";
    String content = "";
    String url = "";
    String address = "";
    int messageType;
    int time;
    long timestamp;
    boolean isRead;
    boolean isPlaying;
    boolean fromSelf;
    boolean history;
    /**
     * friend and rInfo start as empty J_Friend objects, so their getters return null only if
     * setFriend is passed null. rInfo has no setter and is filled through the object its getter
     * returns.
     */
    J_Friend friend = new J_Friend();
    J_Friend rInfo = new J_Friend();
    /**
     * latLng stays null until a setLatLng call parses both numbers.
     */
    LatLng latLng;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAddress() {
        return address;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public void setFromSelf(boolean fromSelf) {
        this.fromSelf = fromSelf;
    }

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    public J_Friend getFriend() {
        return friend;
    }

    public void setFriend(J_Friend friend) {
        this.friend = friend;
    }

    public J_Friend getrInfo() {
        return rInfo;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * Timestamps that arrive as JSON numbers read with optDouble.
     */
    public void setTimestamp(double timestamp) {
        // The cast drops the fraction: 12345.9 becomes 12345. NaN gives 0, and values beyond the
        // long range become Long.MAX_VALUE or Long.MIN_VALUE.
        this.timestamp = (long) timestamp;
    }

    /**
     * Takes the "coordinate" text of a message, longitude first: "lon,lat".
     */
    public void setLatLng(String coordinate) {
        // For example, "116.4,39.9" gives longitude "116.4" in parts[0] and latitude "39.9" in
        // parts[1], which are passed latitude first. Any other part count, such as text with no
        // comma, leaves latLng unchanged. A null argument throws NullPointerException.
        String[] parts = coordinate.split(",");
        if (parts.length == 2) {
            setLatLng(parts[1], parts[0]);
        }
    }

    /**
     * Keeps the previous position when either value is not a number.
     */
    public void setLatLng(String latitude, String longitude) {
        try {
            // Double.parseDouble ignores leading and trailing whitespace, so "116.4, 39.9" still
            // parses. A null part throws NullPointerException, which this catch does not handle.
            latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
