package com.galmeto.meshow.room.vert.control.managers;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * The video area of a vertical room: the room's root view, the top margin the video sits at and
 * the room's callback for it (a room without one passes null).
 */
public class VideoLayout {

    /** What a room hears about its video area. */
    public interface Callback {
        /** The video area's new layout, so that the PK panel and the chat follow it. */
        void onLayoutChanged(RelativeLayout.LayoutParams params);
    }

    private final View rootView;
    private final int topMargin;
    private final Callback callback;
    private int width;
    private int height;
    private int topSpace;

    public VideoLayout(View rootView, int topMargin, Callback callback) {
        this.rootView = rootView;
        this.topMargin = topMargin;
        this.callback = callback;
    }

    /** The video's surface changed: its width, height and the space above it. */
    public void onSizeChanged(int width, int height, int topSpace) {
        this.width = width;
        this.height = height;
        this.topSpace = topSpace;
        if (callback != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.topMargin = topSpace;
            callback.onLayoutChanged(params);
        }
    }
}
