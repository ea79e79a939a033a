package com.galmeto.meshow.room.ui.live.overlay;

import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.Logger;

/**
 * Keeps the push video's layout: the page size that the push room reports, placed below the
 * top margin that the fragment had when this manager was built, or below the offset that a PK
 * asks for. Each new layout is handed to the listener.
 */
public class VideoLayoutManager {

    private static final String TAG = VideoLayoutManager.class.getSimpleName();

    public interface VideoLayoutListener {
        void onLayoutChanged(RelativeLayout.LayoutParams params);
    }

    private final View rootView;
    private final int topMargin;
    private final VideoLayoutListener listener;

    public VideoLayoutManager(View rootView, int topMargin, VideoLayoutListener listener) {
        this.rootView = rootView;
        this.topMargin = topMargin;
        this.listener = listener;
    }

    /**
     * A width or height of -1 fills the parent. An offset of 0 keeps the base top margin.
     */
    public void layoutVideo(int width, int height, int topOffset) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.topMargin = topOffset != 0 ? topOffset : topMargin;
        Logger.logDebug(TAG, "layoutVideo " + width + "x" + height + " top " + params.topMargin);
        if (listener != null) {
            listener.onLayoutChanged(params);
        }
        if (rootView != null) {
            rootView.requestLayout();
        }
    }
}
