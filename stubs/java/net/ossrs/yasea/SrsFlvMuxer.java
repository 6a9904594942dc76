// Stand-in for the stream publisher's FLV/RTMP muxer: no publishing here, so start() fails with an
// IOException (the caller's error path) and stop() reports the stream stopped.
package net.ossrs.yasea;

import net.ossrs.yasea.rtmp.RtmpPublisher;

import java.io.IOException;

public class SrsFlvMuxer {
    private final RtmpPublisher.EventHandler handler;

    public SrsFlvMuxer(RtmpPublisher.EventHandler handler) {
        this.handler = handler;
    }

    public void start(String url) throws IOException {
        // The library connects on a worker thread and reports progress through the handler.
        throw new IOException("stream publishing is not available: " + url);
    }

    public void setVideoResolution(int width, int height) {
    }

    public void stop() {
        handler.onRtmpStopped("stopped");
    }
}
