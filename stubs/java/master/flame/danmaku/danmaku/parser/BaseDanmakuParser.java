// Stand-in for a bullet-comment (danmaku) library: turns loaded data into comments (parse(), written
// by callers) and holds the play clock and display density.
package master.flame.danmaku.danmaku.parser;

import android.content.res.Resources;

import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {
    private IDataSource<?> source;
    private final DanmakuTimer timer = new DanmakuTimer();

    protected abstract Danmakus parse();

    public BaseDanmakuParser load(IDataSource<?> source) {
        this.source = source;
        return this;
    }

    public Danmakus getDanmakus() {
        // This stub parses again on every call; the library keeps the first result and returns it
        // on later calls.
        return parse();
    }

    public DanmakuTimer getTimer() {
        return timer;
    }

    public IDisplayer getDisplayer() {
        return new IDisplayer() {
            @Override
            public float getDensity() {
                return Resources.getSystem().getDisplayMetrics().density;
            }
        };
    }
}
