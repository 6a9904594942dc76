/*
 * Carries one api reply as an immutable message: its raw data text, the api it came from and a
 * status code, all set once in the constructor.
 */
package com.belroria.roadleader.bean;

/**
 * Posted by CityTrafficNet: the raw reply of an api with a code (100 loading, 0 done, -1 failed).
 */
public class CityTrafficEvent {
    private String data;
    private String api;
    private int code;

    public CityTrafficEvent(String data, String api, int code) {
        this.data = data;
        this.api = api;
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public String getApi() {
        return api;
    }

    public int getCode() {
        return code;
    }
}
