package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.ViewCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Stand-in for DanmakuFlameMaster's danmaku view (a renderer: not rebuilt here). Each added item
 * is shown as the view that the context's view stuffer makes and binds for it, on the first free
 * line (up to the context's line limit), moved from the right edge to the left over the item's
 * duration and removed after it.
 */
public class DanmakuView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextPaint paint = new TextPaint();
    private final DanmakuTimer timer = new DanmakuTimer();
    private final List<View> shown = new ArrayList<>();
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private boolean prepared;
    private boolean started;
    private long startTime;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Takes the configuration; the callback hears prepared() once it is ready. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        // The parser is never read, so its items are not shown, unlike DanmakuFlameMaster, which
        // loads them before prepared() is heard.
        this.config = config;
        prepared = true;
        startTime = System.currentTimeMillis();
        handler.post(() -> {
            if (callback != null) {
                callback.prepared();
            }
        });
    }

    /**
     * Ignored here; the library turns its drawing cache on or off.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void start() {
        // Only sets a flag: items show once the view is prepared, whether or not this is called.
        started = true;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis() - startTime;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addDanmaku(BaseDanmaku item) {
        if (!prepared || item == null || config == null || config.getCacheStuffer() == null) {
            return;
        }
        // Lines are capped at three whatever the context allows, and with every line taken the
        // item is dropped.
        int lines = Math.min(config.getMaximumLines(item.type), 3);
        if (shown.size() >= lines) {
            return;
        }
        ViewCacheStuffer stuffer = config.getCacheStuffer();
        stuffer.prepare(item, false);
        ViewCacheStuffer.ViewHolder holder = stuffer.onCreateViewHolder(item.type);
        paint.setTextSize(item.textSize);
        paint.setColor(item.textColor != 0 ? item.textColor : Color.WHITE);
        stuffer.onBindViewHolder(item.type, holder, item, new AndroidDisplayer.DisplayerConfig(), paint);
        View view = holder.getItemView();
        int line = shown.size();
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view, params);
        shown.add(view);
        view.setTranslationY(line * Math.max(1, getHeight() / Math.max(1, lines)));
        view.setTranslationX(getWidth());
        long duration = (long) (item.duration / Math.max(0.1f, config.getScrollSpeedFactor()));
        view.animate().translationX(-getWidth()).setDuration(duration).withEndAction(() -> {
            removeView(view);
            shown.remove(view);
            stuffer.releaseResource(item);
        }).start();
        timer.update(getCurrentTime());
        if (callback != null) {
            callback.danmakuShown(item);
            callback.updateTimer(timer);
        }
    }

    public void clear() {
        for (View view : shown) {
            view.animate().cancel();
        }
        removeAllViews();
        shown.clear();
    }

    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        // The flag is ignored here: items on screen are always cleared.
        clear();
    }

    public void release() {
        clear();
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        started = false;
        if (callback != null) {
            callback.drawingFinished();
        }
    }
}
