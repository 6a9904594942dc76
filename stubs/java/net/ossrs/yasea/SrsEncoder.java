// Stand-in for the stream publisher's encoder: no encoder here, so start() answers false (the
// caller then starts neither camera nor audio) and frames are dropped.
package net.ossrs.yasea;

public class SrsEncoder {
    /** Preview size of a camera frame (640x360), as the caller sizes its frame buffer. */
    public static final int VPREV_WIDTH = 640;
    public static final int VPREV_HEIGHT = 360;

    public SrsEncoder(SrsFlvMuxer flvMuxer, SrsMp4Muxer mp4Muxer) {
    }

    public void setScreenOrientation(int orientation) {
    }

    /**
     * The library answers true once its encoders start.
     */
    public boolean start() {
        return false;
    }

    public void stop() {
    }

    public void swithToSoftEncoder() {
    }

    public void swithToHardEncoder() {
    }

    public void swithCameraFace() {
    }

    public void onGetYuvFrame(byte[] data) {
    }

    public void onGetPcmFrame(byte[] data, int size) {
    }
}
