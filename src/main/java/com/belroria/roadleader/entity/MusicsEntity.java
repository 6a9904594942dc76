/*
 * Gson fills every field by name; only pv is numeric, the rest are strings or a string list, and
 * there are no setters.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * A song of a music play list: id, name, audio url, cover, source, tags, plays and singer.
 */
public class MusicsEntity {
    private String id;
    private String name;
    private String url;
    private String tu;
    private String sr;
    private List<String> tags;
    /**
     * An int, so a missing key reads as 0 plays.
     */
    private int pv;
    private String singer;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getTu() {
        return tu;
    }

    public String getSr() {
        return sr;
    }

    public List<String> getTags() {
        return tags;
    }

    public int getPv() {
        return pv;
    }

    public String getSinger() {
        return singer;
    }
}
