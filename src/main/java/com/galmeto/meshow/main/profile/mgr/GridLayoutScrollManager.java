/*
 * Grid layout manager whose vertical scrolling is gated by a private flag that starts false, so
 * the grid does not scroll vertically on its own.
 */
package com.galmeto.meshow.main.profile.mgr;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class GridLayoutScrollManager extends GridLayoutManager {

    private boolean scrollEnabled = false;

    public GridLayoutScrollManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public GridLayoutScrollManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        // Scrolling is allowed only when the flag is set and the base manager allows it.
        return scrollEnabled && super.canScrollVertically();
    }
}
