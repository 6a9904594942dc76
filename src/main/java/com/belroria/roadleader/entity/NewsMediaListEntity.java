/*
 * Wraps one parsed list behind a getter; list stays null when the reply has no such key.
 */
package com.belroria.roadleader.entity;

import com.belroria.roadleader.service.player.news.NewsMediaEntity;
import java.util.List;

/**
 * The news audio queue (Gson reads "list").
 */
public class NewsMediaListEntity {
    private List<NewsMediaEntity> list;

    public List<NewsMediaEntity> getList() {
        return list;
    }
}
