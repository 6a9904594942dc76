// Stand-in for the ijk media player (a native decoder that is not here). It plays silently as a
// player with a reachable source does: prepareAsync() opens the source (a file, or a URL through the
// JVM's HTTP proxy) on a thread and, on a later turn of the main looper, reports prepared when it
// reads as a WAV, AMR or ADTS AAC file, or an I/O error when it does not (then completion, as
// Android's MediaPlayer does when the error listener returns false). start/pause/seekTo move a
// position by the clock; completion comes when it reaches the duration, read from the WAV header or
// the frames. A start() asked for before prepared starts playback once prepared; the first start
// after prepared reports rendering started to the info listener, as a stream's first frame would.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnInfoListener onInfoListener;
    /** Counts resets, so that the answer of an earlier prepare is dropped. */
    private int generation;
    private boolean prepared, playing, startWhenPrepared, rendered;
    private long duration, position, startedAt;

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    /**
     * Options are dropped in this stub; the real player hands them to its native layer.
     */
    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    /**
     * Nothing is drawn in this stub; the real player renders video onto the holder's surface.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void prepareAsync() {
        final String source = dataSource;
        final int asked = generation;
        Thread opener = new Thread("ijk-prepare") {
            @Override
            public void run() {
                long length = -1;
                try {
                    length = wavMillis(source);
                } catch (IOException | RuntimeException e) {
                    // reported below as an I/O error
                }
                final long found = length;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (asked == generation) prepared(found);
                    }
                });
            }
        };
        opener.setDaemon(true);
        opener.start();
    }

    private void prepared(long length) {
        if (length < 0) {
            boolean handled = onErrorListener != null
                    && onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
            if (!handled && onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
            return;
        }
        prepared = true;
        duration = length;
        position = 0;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        if (startWhenPrepared) start();
    }

    /**
     * The length in ms of the WAV, AMR or AAC file at path (a file or a URL), read from its header or
     * frames; the host's MediaPlayer reads its sources through it too.
     */
    public static long wavMillis(String path) throws IOException {
        if (path == null) throw new IOException("no data source");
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

    @Override
    public void start() {
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        if (playing) return;
        if (position >= duration) position = 0;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(complete, duration - position);
        if (!rendered && onInfoListener != null) {
            rendered = true;
            onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    @Override
    public void pause() {
        startWhenPrepared = false;
        if (!playing) return;
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(complete);
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
        rendered = false;
        position = 0;
        generation++;
    }

    @Override
    public void reset() {
        stop();
        duration = 0;
        dataSource = null;
    }

    @Override
    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onSeekCompleteListener = null;
        onInfoListener = null;
    }

    @Override
    public void seekTo(long msec) {
        if (!prepared) return;
        boolean wasPlaying = playing;
        pause();
        position = Math.max(0, Math.min(msec, duration));
        if (wasPlaying) start();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        return playing ? Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getVideoWidth() {
        // Always 0 in this stub, which decodes no video; the real player gives the decoded frame
        // size.
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    /**
     * Ignored because nothing is played aloud in this stub; the real player sets its output
     * volume.
     */
    @Override
    public void setVolume(float left, float right) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    /**
     * The listener is not kept in this stub, so size changes are never reported, unlike the real
     * player.
     */
    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    /**
     * The listener is not kept in this stub, so no buffering percentage is ever reported, unlike
     * the real player.
     */
    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }
}
