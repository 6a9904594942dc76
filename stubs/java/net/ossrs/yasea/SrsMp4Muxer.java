// Stand-in for the stream publisher's MP4 recorder: no encoder here, so record() fails with an
// IOException (the caller's error path).
package net.ossrs.yasea;

import java.io.File;
import java.io.IOException;

public class SrsMp4Muxer {
    public interface EventHandler {
        void onRecordPause(String msg);

        void onRecordResume(String msg);

        void onRecordStarted(String msg);

        void onRecordFinished(String msg);
    }

    public SrsMp4Muxer(EventHandler handler) {
    }

    public void record(File file) throws IOException {
        throw new IOException("recording is not available: " + file);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
    }
}
