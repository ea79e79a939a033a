package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The content of an invisible full-height popup that the soft keyboard resizes: while the popup
 * shows, a loss of height is the keyboard's height, and its listener hears each change of state.
 */
public class KeyboardPopLayout extends FrameLayout {

    /** Gets whether the keyboard shows, and its height in pixels. */
    public interface KeyboardStateListener {
        void onKeyboardStateChanged(boolean show, int height);
    }

    private KeyboardStateListener listener;
    private boolean showing;
    private int maxHeight;
    private int keyboardHeight;

    public KeyboardPopLayout(Context context) {
        super(context);
    }

    public KeyboardPopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(KeyboardStateListener listener) {
        this.listener = listener;
    }

    /** The popup shows: heights are measured from now on. */
    public void onShow() {
        showing = true;
        maxHeight = getHeight();
        keyboardHeight = 0;
    }

    /** The popup goes: a keyboard still counted as up is reported gone. */
    public void onDismiss() {
        showing = false;
        if (keyboardHeight > 0) {
            keyboardHeight = 0;
            if (listener != null) {
                listener.onKeyboardStateChanged(false, 0);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!showing) {
            return;
        }
        maxHeight = Math.max(maxHeight, h);
        int height = maxHeight - h > maxHeight / 4 ? maxHeight - h : 0;
        if ((height > 0) != (keyboardHeight > 0) || (height > 0 && height != keyboardHeight)) {
            keyboardHeight = height;
            if (listener != null) {
                listener.onKeyboardStateChanged(height > 0, height);
            }
        }
    }
}
