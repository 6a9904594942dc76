// Stand-in for a bullet-comment (danmaku) library's view: comments scroll right to left over it,
// each entering at its time on the play clock, in rows; it calls back prepared() after prepare(),
// danmakuShown() as each enters and drawingFinished() when the last one has left.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    private static final long CROSS_MILLIS = 6000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<BaseDanmaku> waiting = new ArrayList<>();
    private final List<BaseDanmaku> shown = new ArrayList<>();
    private final Map<BaseDanmaku, Integer> rows = new IdentityHashMap<>();
    private DrawHandler.Callback callback;
    private BaseDanmakuParser parser;
    private long startTime;
    private boolean running;
    private int nextRow;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * This stub ignores the context argument, whereas the library takes its comment settings from
     * it.
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        this.parser = parser;
        waiting.addAll(parser.getDanmakus().items);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    /**
     * Empty in this stub; the library draws a frame-rate readout when this is set to true.
     */
    public void showFPS(boolean show) {
    }

    /**
     * Empty in this stub; the library caches each drawn comment when this is enabled.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        running = true;
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        waiting.add(danmaku);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running || parser == null) {
            return;
        }
        long now = SystemClock.uptimeMillis() - startTime;
        parser.getTimer().currMillisecond = now;
        if (callback != null) {
            callback.updateTimer(parser.getTimer());
        }
        for (Iterator<BaseDanmaku> it = waiting.iterator(); it.hasNext(); ) {
            BaseDanmaku d = it.next();
            if (d.getTime() <= now) {
                it.remove();
                rows.put(d, nextRow++ % 4);
                shown.add(d);
                if (callback != null) {
                    callback.danmakuShown(d);
                }
            }
        }
        boolean hadShown = !shown.isEmpty();
        for (Iterator<BaseDanmaku> it = shown.iterator(); it.hasNext(); ) {
            BaseDanmaku d = it.next();
            paint.setTextSize(d.textSize > 0 ? d.textSize : 36f);
            paint.setColor(d.textColor);
            String text = String.valueOf(d.text);
            float textWidth = paint.measureText(text);
            float x = getWidth() - (now - d.getTime()) * (getWidth() + textWidth) / CROSS_MILLIS;
            if (x + textWidth < 0) {
                it.remove();
                rows.remove(d);
                continue;
            }
            canvas.drawText(text, x, (paint.getTextSize() + d.padding) * 1.2f * (rows.get(d) + 1), paint);
        }
        if (hadShown && shown.isEmpty() && waiting.isEmpty() && callback != null) {
            callback.drawingFinished();
        }
        if (!shown.isEmpty() || !waiting.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
