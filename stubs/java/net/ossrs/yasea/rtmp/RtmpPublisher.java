// Stand-in for the stream publisher's RTMP side: the event callbacks its callers implement.
package net.ossrs.yasea.rtmp;

public interface RtmpPublisher {
    interface EventHandler {
        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming(String msg);

        void onRtmpAudioStreaming(String msg);

        void onRtmpStopped(String msg);

        void onRtmpDisconnected(String msg);

        void onRtmpOutputFps(double fps);
    }
}
