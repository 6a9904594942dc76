package com.belroria.roadleader.bean;

import com.belroria.roadleader.entity.TagEntity;

import java.util.List;

/**
 * Pairs a list of markers with the isRoad flag, both settable after construction.
 */
public class HotTagEvent {
    private boolean isRoad;

    /**
     * The wildcard accepts a list of any TagEntity subtype, but nothing except null can be added
     * through this reference.
     */
    private List<? extends TagEntity> tagEntityList;

    public HotTagEvent(boolean isRoad, List<? extends TagEntity> tagEntityList) {
        this.isRoad = isRoad;
        this.tagEntityList = tagEntityList;
    }

    public boolean isRoad() {
        return isRoad;
    }

    public void setRoad(boolean road) {
        isRoad = road;
    }

    public List<? extends TagEntity> getTagEntityList() {
        return tagEntityList;
    }

    public void setTagEntityList(List<? extends TagEntity> tagEntityList) {
        this.tagEntityList = tagEntityList;
    }
}
