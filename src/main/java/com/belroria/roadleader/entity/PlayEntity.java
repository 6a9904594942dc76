/*
 * Combines a parsed list of Play chapters with a BookEntity that code attaches afterwards. In
 * Play, downloadStatus is the only field with a setter, so download state is tracked on these
 * objects while p, s and l stay as parsed.
 */
package com.belroria.roadleader.entity;

import java.util.List;

/**
 * A page of a book's chapters (Gson reads "list"); the book it belongs to is set by the request.
 */
public class PlayEntity {
    private List<Play> list;
    /**
     * Null until setBookEntity runs, unless the parsed reply itself carried this key.
     */
    private BookEntity bookEntity;

    public List<Play> getList() {
        return list;
    }

    public BookEntity getBookEntity() {
        return bookEntity;
    }

    public void setBookEntity(BookEntity bookEntity) {
        this.bookEntity = bookEntity;
    }

    public static class Play {
        private String p;
        private String s;
        private int l;
        /**
         * Reads 0 when the reply leaves it out; it changes only through setDownloadStatus on this
         * object.
         */
        private int downloadStatus;

        public String getP() {
            return p;
        }

        public String getS() {
            return s;
        }

        public int getL() {
            return l;
        }

        public int getDownloadStatus() {
            return downloadStatus;
        }

        public void setDownloadStatus(int downloadStatus) {
            this.downloadStatus = downloadStatus;
        }
    }
}
