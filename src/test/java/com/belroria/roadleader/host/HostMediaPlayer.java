package com.belroria.roadleader.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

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
        this.path = path;
    }

    /** Any source is taken; whether it plays is found when it is prepared (only a path is read). */
    @Override
    public void doSetDataSource(DataSource dataSource) {
        path = null;
        if (getMediaInfo(dataSource) == null) addMediaInfo(dataSource, new MediaInfo(0, -1));
        super.doSetDataSource(dataSource);
    }

    @Implementation
    @Override
    protected void prepare() {
        try {
            open();
        } catch (IOException e) {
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
            setState(State.PREPARING);
            postEvent((mp, smp) -> smp.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
        }
    }

    /** Reads the source and gives the player its length. */
    private void open() throws IOException {
        DataSource source = getDataSource();
        addMediaInfo(source, new MediaInfo((int) wavMillis(path), 0));
        super.doSetDataSource(source);
    }

    /** The length in ms of the WAV, AMR or AAC file at path (a file or a URL), read from its header or frames. */
    private static long wavMillis(String path) throws IOException {
        if (path == null) throw new IOException("no readable source");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = path.startsWith("/") ? new FileInputStream(path) : stream(new URL(path))) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        }
        long framed = framedMillis(bytes.toByteArray());
        if (framed >= 0) return framed;
        ByteBuffer b = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        if (b.remaining() < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) {
            throw new IOException("not a WAV file: " + path);
        }
        long byteRate = 0;
        for (int at = 12; at + 8 <= b.limit(); at += 8 + ((b.getInt(at + 4) + 1) & ~1)) {
            if (b.getInt(at) == 0x20746d66 && at + 16 <= b.limit()) byteRate = b.getInt(at + 16) & 0xFFFFFFFFL;
            if (b.getInt(at) == 0x61746164 && byteRate > 0) return (b.getInt(at + 4) & 0xFFFFFFFFL) * 1000 / byteRate;
        }
        throw new IOException("no sound in " + path);
    }

    /** The length in ms of an AMR-NB file (20 ms a frame) or an ADTS AAC stream (1024 samples a frame), else -1. */
    private static long framedMillis(byte[] a) {
        boolean amr = a.length >= 6 && new String(a, 0, 6, StandardCharsets.US_ASCII).equals("#!AMR\n");
        boolean adts = !amr && a.length >= 7 && (a[0] & 0xFF) == 0xFF && (a[1] & 0xF6) == 0xF0;
        long frames = 0;
        for (int at = amr ? 6 : 0; amr ? at < a.length : adts && at + 7 <= a.length; frames++) {
            at += amr ? "\15\16\20\22\24\25\33\40\6\1\1\1\1\1\1\1".charAt(a[at] >> 3 & 15)
                    : Math.max(7, (a[at + 3] & 3) << 11 | (a[at + 4] & 0xFF) << 3 | (a[at + 5] & 0xFF) >> 5);
        }
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        return amr ? frames * 20 : adts ? frames * 1024000 / rates[a[2] >> 2 & 15] : -1;
    }

    /** A URL's stream, given up after 10 s without an answer as a player does. */
    private static InputStream stream(URL url) throws IOException {
        URLConnection c = url.openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        return c.getInputStream();
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void rethrow(Throwable e) throws E {
        throw (E) e;
    }
}
