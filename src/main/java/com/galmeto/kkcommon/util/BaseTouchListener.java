package com.galmeto.kkcommon.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the room's touch handlers, bound to the view it watches. It takes (seizes) the events
 * of a gesture made with more than one finger, which is neither a tap nor a slide; subclasses read
 * the rest.
 */
public abstract class BaseTouchListener implements View.OnTouchListener {
    protected final View view;
    private boolean multiTouch;

    public BaseTouchListener(View view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean was = multiTouch;
                multiTouch = false;
                return was;
            default:
                return multiTouch;
        }
    }
}
