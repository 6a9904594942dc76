/*
 * Gson wrapper; getList is null when list is missing and otherwise holds MusicsEntity rows.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * A music play list (Gson reads "list").
 */
public class MusicListEntity {
    private List<MusicsEntity> list;

    public List<MusicsEntity> getList() {
        return list;
    }
}
