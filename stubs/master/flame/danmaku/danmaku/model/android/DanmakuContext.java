/*
 * Style, duplicate merging and text scale are stored but nothing here reads them, while
 * DanmakuFlameMaster applies them when drawing.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for DanmakuFlameMaster's configuration: the style, speed, text scale, line limits and
 * the view stuffer that a danmaku view reads, and the factory of its items.
 */
public class DanmakuContext {
    public DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    int style;
    float[] styleValues;
    boolean duplicateMerging;
    float scrollSpeedFactor = 1f;
    float scaleTextSize = 1f;
    ViewCacheStuffer<?> cacheStuffer;
    final Map<Integer, Integer> maxLines = new HashMap<>();
    final Map<Integer, Boolean> preventOverlapping = new HashMap<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        this.style = style;
        this.styleValues = values;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        duplicateMerging = enabled;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setCacheStuffer(ViewCacheStuffer<?> stuffer, Object proxy) {
        // The proxy is dropped, while DanmakuFlameMaster sets it on the stuffer.
        cacheStuffer = stuffer;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
        maxLines.clear();
        if (pairs != null) {
            maxLines.putAll(pairs);
        }
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        preventOverlapping.clear();
        if (pairs != null) {
            preventOverlapping.putAll(pairs);
        }
        return this;
    }

    public ViewCacheStuffer<?> getCacheStuffer() {
        return cacheStuffer;
    }

    public int getMaximumLines(int type) {
        Integer lines = maxLines.get(type);
        return lines != null ? lines : Integer.MAX_VALUE;
    }

    public float getScrollSpeedFactor() {
        return scrollSpeedFactor;
    }
}
