// Stand-in for a bullet-comment (danmaku) library: what callers read of the display.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    float getDensity();
}
