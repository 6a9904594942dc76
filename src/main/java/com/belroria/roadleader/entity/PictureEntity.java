/*
 * Built by hand from a JSONObject rather than by reflection. The constructor reads three keys
 * once, and after that the fields never change.
 */
package com.belroria.roadleader.entity;

import org.json.JSONObject;

/**
 * An uploaded picture as the upload reply lists it: file name, picture url and thumbnail url.
 */
public class PictureEntity {
    private String name;
    private String url;
    private String turl;

    public PictureEntity(JSONObject object) {
        // optString returns a fallback instead of throwing on a missing key, so construction only
        // fails when object itself is null.
        name = object.optString("name");
        url = object.optString("url");
        turl = object.optString("turl");
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getTurl() {
        return turl;
    }
}
