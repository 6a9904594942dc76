/*
 * Shadows MediaRecorder. start opens the output file, writes the AMR header when needed and posts
 * a task that runs every 20 ms on the main looper. Each run writes the frames due for the time
 * since start. stop cancels the task, writes the last due frames and closes the file.
 */
package com.belroria.roadleader.host;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for the device's microphone and audio encoder behind MediaRecorder: from start() to
 * stop() it writes silence to the output file in the format the app set, frame by frame as the
 * time passes, as a phone's encoder does. AMR_NB: the "#!AMR\n" header, then one silent (no data)
 * 20 ms frame per 20 ms; any other format: ADTS frames of silent AAC-LC, 16 kHz mono, 64 ms each.
 */
@Implements(MediaRecorder.class)
public class HostMediaRecorder extends ShadowMediaRecorder {

    private static final byte[] AMR_FRAME = {0x7C};
    private static final byte[] AAC_FRAME = {(byte) 0xFF, (byte) 0xF1, 0x60, 0x40, 0x01, 0x7F, (byte) 0xFC, 0x01, 0x40, 0x20, 0x07};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FileOutputStream out;
    /**
     * startedAt is the uptime at start; frames counts the frames written since then.
     */
    private long startedAt, frames;

    private final Runnable encode = new Runnable() {
        @Override
        public void run() {
            write();
            // The 20 ms repeat holds for both formats; write counts frames by elapsed time, so a
            // run that comes before a 64 ms AAC frame is due writes nothing.
            handler.postDelayed(this, 20);
        }
    };

    @Implementation
    @Override
    protected void start() {
        super.start();
        try {
            out = new FileOutputStream(getOutputPath());
            if (amr()) out.write("#!AMR\n".getBytes("US-ASCII"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        startedAt = SystemClock.uptimeMillis();
        frames = 0;
        handler.post(encode);
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        handler.removeCallbacks(encode);
        // Writes the frames due up to the moment of stop, which the cancelled task would not
        // reach.
        write();
        try {
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean amr() {
        return getOutputFormat() == MediaRecorder.OutputFormat.AMR_NB;
    }

    /** Writes the frames of the time recorded so far. */
    private void write() {
        try {
            // Frames due are the elapsed milliseconds divided by the frame length: 130 ms of AMR
            // gives 6, so frames 0 to 5 are written and the next run resumes from 6.
            for (long due = (SystemClock.uptimeMillis() - startedAt) / (amr() ? 20 : 64); frames < due; frames++) {
                out.write(amr() ? AMR_FRAME : AAC_FRAME);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
