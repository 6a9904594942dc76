/*
 * rc is text, so callers compare it with "0" or "1" as strings; content matters only when rc is
 * "0".
 */
package com.belroria.roadleader.entity;

/**
 * Details of a geo fence: rc "0" with the content to play, "1" when the fence is gone.
 */
public class HighSpeedGeoFenceDetailsEntity {
    private String rc;
    private String content;

    public String getRc() {
        return rc;
    }

    public String getContent() {
        return content;
    }
}
