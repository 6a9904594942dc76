// Stand-in for the cloud video player's view: an empty black frame (no renderer here).
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setRenderMode(int mode) {
    }

    /**
     * This does nothing here; the real view releases its renderer.
     */
    public void onDestroy() {
    }
}
