// Stand-in for the cloud video player (TXVodPlayer): its renderer needs a native library that is not
// here, so nothing is played; startPlay answers an error code.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    /** Returned by startPlay: no player is available. */
    public static final int ERROR_NOT_AVAILABLE = -1;

    public TXVodPlayer(Context context) {
    }

    /**
     * This does nothing here, and neither do mute and setPlayerView; the real player applies them.
     */
    public void setRenderMode(int mode) {
    }

    public void setMute(boolean mute) {
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public int startPlay(String url) {
        return ERROR_NOT_AVAILABLE;
    }

    public void pause() {
    }

    public int stopPlay(boolean clearLastFrame) {
        return 0;
    }
}
