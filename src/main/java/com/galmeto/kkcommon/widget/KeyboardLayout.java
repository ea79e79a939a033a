package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that tells when the soft keyboard comes up or goes down, from how its height changes
 * in a window that the keyboard resizes: a loss of more than a quarter of the largest height seen
 * counts as the keyboard up.
 */
public class KeyboardLayout extends FrameLayout {

    /** Gets the keyboard's state as the layout's size shows it. */
    public interface OnSizeChangedListener {
        void onKeyboardStateChanged(boolean up);
    }

    /** A view that follows the keyboard's state. */
    public interface OnKeyboardStateListener {
        void onKeyboardStateChanged(boolean isVisible);
    }

    private OnSizeChangedListener listener;
    private int maxHeight;
    private boolean keyboardUp;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxHeight = Math.max(maxHeight, h);
        boolean up = maxHeight - h > maxHeight / 4;
        if (up != keyboardUp) {
            keyboardUp = up;
            if (listener != null) {
                listener.onKeyboardStateChanged(up);
            }
        }
    }
}
