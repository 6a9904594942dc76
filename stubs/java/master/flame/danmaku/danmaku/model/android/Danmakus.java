// Stand-in for a bullet-comment (danmaku) library: a set of comments (what a parser yields).
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import java.util.ArrayList;
import java.util.List;

public class Danmakus {
    public final List<BaseDanmaku> items = new ArrayList<>();
}
