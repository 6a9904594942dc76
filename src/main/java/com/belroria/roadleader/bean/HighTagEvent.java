package com.belroria.roadleader.bean;

import com.belroria.roadleader.entity.TagEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Carries a route marker: its code and display name, the GPS of the point dragged on the highway
 * view, start, end and middle GPS, the isTag flag, and the markers currently present. It
 * implements Serializable so it can go through Java serialization. Equality and the text form are
 * built by hand from a subset of these fields.
 */
public class HighTagEvent implements Serializable {
    private String TAG = HighTagEvent.class.getSimpleName();
    private boolean isTag;
    private String code;//路线标记的code
    private String name;//路线标记的名字(用可路线标记展示)
    private String gps;//路线标记点高速界面上拖拽的点的gps
    private String startGps;//开始gps
    private String endGps;//结束gps
    private String midGps;//中间节点
    private List<TagEntity> tagEntityList;//当前存在的标记列表

    public boolean isTag() {
        return isTag;
    }

    public void setTag(boolean tag) {
        isTag = tag;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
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

    public List<TagEntity> getTagEntityList() {
        return tagEntityList;
    }

    public void setTagEntityList(List<TagEntity> tagEntityList) {
        this.tagEntityList = tagEntityList;
    }

    @Override
    public String toString() {
        // The text leaves out midGps and the marker list.
        return "HighTagEvent{" +
                "isTag=" + isTag +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", gps=" + gps +
                ", startGps=" + startGps +
                ", endGps=" + endGps +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another HighTagEvent or a subclass can compare equal.
        if (!(o instanceof HighTagEvent)) return false;

        HighTagEvent hte = (HighTagEvent) o;

        // Equality covers isTag, code, name, gps, startGps and endGps. midGps and the marker list
        // are not compared, so two events that differ only there are equal.
        if (this.isTag != hte.isTag) return false;
        // Each string field matches when both sides are null or both hold equal text; a null on
        // one side only makes the events unequal.
        if (code != null ? !code.equals(hte.code) : hte.code != null)
            return false;
        if (name != null ? !name.equals(hte.name) : hte.name != null)
            return false;
        if (gps != null ? !gps.equals(hte.gps) : hte.gps != null)
            return false;
        if (startGps != null ? !startGps.equals(hte.startGps) : hte.startGps != null)
            return false;
        return endGps != null ? endGps.equals(hte.endGps) : hte.endGps == null;
    }
}
