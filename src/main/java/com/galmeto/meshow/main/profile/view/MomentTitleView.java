/*
 * A text view that logs whether it is covered each time its window becomes visible, and logs when
 * the window turns invisible or gone.
 */
package com.galmeto.meshow.main.profile.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class MomentTitleView extends AppCompatTextView {

    public MomentTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MomentTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 判断View是否被遮挡
     */
    protected boolean isCovered() {
        // It counts as covered when no part is on screen, or when the visible rectangle is
        // narrower or shorter than the measured size, as when clipped by a parent or the screen
        // edge.
        Rect rect = new Rect();
        boolean visible = getGlobalVisibleRect(rect);

        if (!visible || rect.width() < getMeasuredWidth() || rect.height() < getMeasuredHeight()) {
            return true;
        }
        return !visible;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            Log.d("visibility", " 可见");
            Log.d("visibility", "isCover ==> " + isCovered());
        } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
            Log.d("visibility", " 不可见");
        }
    }
}
