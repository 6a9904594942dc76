/*
 * Parses one JSON object into three route point strings and five per-category counts, all set at
 * construction through org.json's opt getters, so absent keys never throw. Setters allow values to
 * be overwritten afterwards, and toString prints every field for logging.
 */
package com.belroria.roadleader.bean;

import org.json.JSONObject;

public class HighTotalEvent {
    private String TAG = HighTotalEvent.class.getSimpleName();

    private int result;
    private String endGps;
    private String startGps;
    private String midGps;
    private int jtsg;         //交通事故
    private int dlqz;         //道路清障
    private int dlyd;
    private int jtgz;
    private int yhsg;

    public HighTotalEvent(JSONObject jsonObject) {
        // optInt without a default gives 0 when the key is missing or not a number, so a 0 result
        // cannot be told apart from an absent one.
        result = jsonObject.optInt("result");
        // optString returns an empty string for absent keys, so these three points are never null
        // after parsing; they are kept as raw text and not split into coordinates.
        endGps = jsonObject.optString("endGps");
        startGps = jsonObject.optString("startGps");
        midGps = jsonObject.optString("midGps");
        // With explicit defaults of 0, missing categories count as zero: a payload holding only
        // jtsg 2 yields 2 and four zeros.
        jtsg = jsonObject.optInt("jtsg", 0);
        dlqz = jsonObject.optInt("dlqz", 0);
        dlyd = jsonObject.optInt("dlyd", 0);
        jtgz = jsonObject.optInt("jtgz", 0);
        yhsg = jsonObject.optInt("yhsg", 0);
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getEndGps() {
        return endGps;
    }

    public void setEndGps(String endGps) {
        this.endGps = endGps;
    }

    public String getStartGps() {
        return startGps;
    }

    public void setStartGps(String startGps) {
        this.startGps = startGps;
    }

    public String getMidGps() {
        return midGps;
    }

    public void setMidGps(String midGps) {
        this.midGps = midGps;
    }

    public int getJtsg() {
        return jtsg;
    }

    public void setJtsg(int jtsg) {
        this.jtsg = jtsg;
    }

    public int getDlqz() {
        return dlqz;
    }

    public void setDlqz(int dlqz) {
        this.dlqz = dlqz;
    }

    public int getDlyd() {
        return dlyd;
    }

    public void setDlyd(int dlyd) {
        this.dlyd = dlyd;
    }

    public int getJtgz() {
        return jtgz;
    }

    public void setJtgz(int jtgz) {
        this.jtgz = jtgz;
    }

    public int getYhsg() {
        return yhsg;
    }

    public void setYhsg(int yhsg) {
        this.yhsg = yhsg;
    }

    @Override
    public String toString() {
        return "HighTotalEvent{" +
                "result=" + result +
                ", endGps='" + endGps + '\'' +
                ", startGps='" + startGps + '\'' +
                ", midGps='" + midGps + '\'' +
                ", jtsg=" + jtsg +
                ", dlqz=" + dlqz +
                ", dlyd=" + dlyd +
                ", jtgz=" + jtgz +
                ", yhsg=" + yhsg +
                '}';
    }
}
