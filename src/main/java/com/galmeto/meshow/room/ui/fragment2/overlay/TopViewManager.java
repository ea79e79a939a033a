package com.galmeto.meshow.room.ui.fragment2.overlay;

import android.widget.RelativeLayout;

/**
 * The top views of a vertical room (video, PK area): who is told when their layout changes.
 */
public class TopViewManager {

    /** Told the new layout of the top area, so that the PK panel and the chat follow it. */
    public interface LayoutListener {
        void onLayoutChanged(RelativeLayout.LayoutParams params);
    }
}
