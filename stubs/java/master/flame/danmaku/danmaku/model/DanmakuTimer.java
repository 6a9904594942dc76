// Stand-in for a bullet-comment (danmaku) library: the play clock, in ms since the view started.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}
