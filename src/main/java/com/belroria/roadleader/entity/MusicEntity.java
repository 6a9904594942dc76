/*
 * Gson fills musicList. Each Music row can enter the queue player through IQueuePlayerItemEntity,
 * which asks for an id and a path; they are answered here by mid as text and by url.
 */
package com.belroria.roadleader.entity;

import com.belroria.roadleader.service.player.IQueuePlayerItemEntity;
import java.io.Serializable;
import java.util.List;

/**
 * The background music to choose from (Gson reads "musicList").
 */
public class MusicEntity {
    private List<Music> musicList;

    public List<Music> getMusicList() {
        return musicList;
    }

    public static class Music implements Serializable, IQueuePlayerItemEntity {
        private int mid;
        private String mName;
        private String url;
        /**
         * Starts false and changes only through setSelected, e.g. to mark the chosen track.
         */
        private boolean selected;

        @Override
        public String getId() {
            // mid 7 becomes "7"; a missing mid gives "0".
            return String.valueOf(mid);
        }

        @Override
        public String getPath() {
            // The url serves as the player's path exactly as the reply sent it.
            return url;
        }

        public int getMid() {
            return mid;
        }

        public String getmName() {
            return mName;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
