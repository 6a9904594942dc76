/*
 * Gson wrapper only; getList is null when the reply lacks a list key.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * A page of books (Gson reads "list").
 */
public class BookListEntity {
    private List<BookEntity> list;

    public List<BookEntity> getList() {
        return list;
    }
}
