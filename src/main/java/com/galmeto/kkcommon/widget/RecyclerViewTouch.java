/*
 * Hands each touch event to the callback before the normal RecyclerView dispatch. The callback
 * returns nothing, so it can watch touches but cannot consume or change them.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that hands every touch it gets to a callback before handling it.
 */
public class RecyclerViewTouch extends RecyclerView {

    /** Hears each touch of the list. */
    public interface TouchCallback {
        void onTouch(MotionEvent event);
    }

    private TouchCallback touchCallback;

    public RecyclerViewTouch(Context context) {
        super(context);
    }

    public RecyclerViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a callback, this behaves as a plain RecyclerView.
        if (touchCallback != null) {
            touchCallback.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
