/*
 * Parses one JSON object into a road's code, name, attached name, hotline text and pile-number
 * range. result is not read from the JSON and stays 0 until setResult is called.
 */
package com.belroria.roadleader.bean;

import org.json.JSONObject;

public class ServiceHotLineEvent {
    private int result;
    private String roadCode;
    private String roadName;
    private String attachName;
    private String hotline;
    private double startPileNo;
    private double endPileNo;
    private int pileNo;

    public ServiceHotLineEvent() {

    }

    public ServiceHotLineEvent(JSONObject jsonObject) {
        this.roadCode = jsonObject.optString("roadCode");
        this.roadName = jsonObject.optString("roadName");
        this.attachName = jsonObject.optString("attachName");
        this.hotline = jsonObject.optString("hotline");
        // optDouble without a default gives NaN for a missing or non-numeric key, so a missing
        // range shows up as NaN rather than 0; pileNo, read with optInt, falls back to 0.
        this.startPileNo = jsonObject.optDouble("startPileNo");
        this.endPileNo = jsonObject.optDouble("endPileNo");
        this.pileNo = jsonObject.optInt("pileNo");
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public String getRoadCode() {
        return roadCode;
    }

    public void setRoadCode(String roadCode) {
        this.roadCode = roadCode;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public double getStartPileNo() {
        return startPileNo;
    }

    /**
     * Takes an int although the field is a double, so only whole numbers can be set this way:
     * setStartPileNo(12) stores 12.0.
     */
    public void setStartPileNo(int startPileNo) {
        this.startPileNo = startPileNo;
    }

    public double getEndPileNo() {
        return endPileNo;
    }

    /**
     * Same int-to-double widening as setStartPileNo.
     */
    public void setEndPileNo(int endPileNo) {
        this.endPileNo = endPileNo;
    }

    public int getPileNo() {
        return pileNo;
    }

    public void setPileNo(int pileNo) {
        this.pileNo = pileNo;
    }

    public String getAttachName() {
        return attachName;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public String getHotline() {
        return hotline;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }
}
