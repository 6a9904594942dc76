/*
 * A mutable holder filled through its setters rather than by parsing. Nothing here checks values,
 * so an empty path or a negative length is stored as given.
 */
package com.belroria.roadleader.bean;

/**
 * A recorded voice clip for the traffic radio: file path, when it was made, length in seconds and
 * whether it is playing.
 */
public class TrafficRadioRecordBean {
    private String path;
    private long createTime;
    private int length;
    /**
     * Starts false and changes only through setPlaying.
     */
    private boolean playing;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
