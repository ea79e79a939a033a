package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.view.View;

/**
 * view of showroom panel
 */

public interface PanelView<L> {
    void slideIn();
    void slideOut();
    /**
     * Implementations look up their views in bind, so call bind before sliding.
     */
    void bind(View view, L l);
}
