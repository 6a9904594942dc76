/*
 * Shadows MediaPlayer so that preparing a source reads its real length. setDataSource keeps the
 * string path, and doSetDataSource gives any other source a placeholder so Robolectric accepts it.
 * prepare and prepareAsync call open, which replaces that placeholder with the source's length
 * before Robolectric's own preparation runs.
 */
package com.belroria.roadleader.host;

import android.media.MediaPlayer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/**
 * The device's sound output for Android's MediaPlayer: it plays silently as a player with a
 * reachable source does. prepare()/prepareAsync() open the source (a file, or a URL through the
 * JVM's HTTP proxy) and read its length from the WAV header or the AMR/AAC frames; Robolectric's
 * player then plays it for that length by the clock and completes. A source that cannot be read
 * throws an IOException from prepare(), or reports an I/O error after prepareAsync(), as on a device.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        super.setDataSource(path);
        // Set after super, since doSetDataSource clears the path for any source it takes.
        this.path = path;
    }

    /** Any source is taken; whether it plays is found when it is prepared (only a path is read). */
    @Override
    public void doSetDataSource(DataSource dataSource) {
        path = null;
        // A source Robolectric already knows keeps its media info; only an unknown one gets the
        // placeholder.
        if (getMediaInfo(dataSource) == null) addMediaInfo(dataSource, new MediaInfo(0, -1));
        super.doSetDataSource(dataSource);
    }

    @Implementation
    @Override
    protected void prepare() {
        try {
            open();
        } catch (IOException e) {
            // The checked IOException passes out unwrapped although this override declares none; E
            // is inferred as RuntimeException for the compiler only.
            HostMediaPlayer.<RuntimeException>rethrow(e);   // MediaPlayer.prepare() declares it
        }
        super.prepare();
    }

    @Implementation
    @Override
    protected void prepareAsync() {
        try {
            open();
            super.prepareAsync();
        } catch (IOException e) {
            // The player is put in the preparing state and the error is posted as an event, so the
            // app's error listener is called later and not inside prepareAsync.
            setState(State.PREPARING);
            postEvent((mp, smp) -> smp.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
        }
    }

    /** Reads the source and gives the player its length. */
    private void open() throws IOException {
        DataSource source = getDataSource();
        addMediaInfo(source, new MediaInfo((int) IjkMediaPlayer.wavMillis(path), 0));
        super.doSetDataSource(source);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void rethrow(Throwable e) throws E {
        throw (E) e;
    }
}
