/*
 * Turns touches on one view into focus and zoom events for a FocusListener. Every press reports a
 * focus start, and a two-finger move reports a zoom scale relative to the distance at which the
 * pinch started. A release near the press point reports a tap at the press coordinates. Pinch
 * state is kept partly in the anonymous listener and partly in lastPinchDistance.
 */
package com.galmeto.kkpush.preview;

import android.view.MotionEvent;
import android.view.View;

import com.galmeto.kkcommon.util.Logger;

public class FocusTouchHandler {

    private View view;
    private FocusListener focusListener;
    /**
     * Finger distance at the last zoom report. While it is 0, as after each press, the direction
     * check is skipped.
     */
    private float lastPinchDistance = 0;

    public FocusTouchHandler(View view) {
        this.view = view;
        // touchListener is set by a field initializer, so it already exists when the constructor
        // body runs.
        view.setOnTouchListener(touchListener);
    }

    public void release() {
        // The touch listener stays on the view, so later touches still run but fire no callbacks.
        focusListener = null;
        view = null;
    }

    public void setFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {

        int downX, downY, upX, upY;
        float mPinchStartDistance;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int eventX = (int) event.getRawX();
            int eventY = (int) event.getRawY();

            // getAction is compared without masking, so secondary-pointer down and up events match
            // no branch and are ignored.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPinchStartDistance = 0;
                lastPinchDistance = 0;
                downX = eventX;
                downY = eventY;
                if (focusListener != null) {
                    focusListener.onFocusStart(event);
                    Logger.logDebug("RoomMobileLiveFocusing", "settingFocus");
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (event.getPointerCount() == 2) {  //two fingers
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    float fingerDistance = (float) Math.sqrt(x * x + y * y); // the fingers distance

                    if (mPinchStartDistance == 0) {
                        mPinchStartDistance = fingerDistance;
                    } else {
                        // Zoom begins only once the distance has moved 10 pixels or more from the
                        // start; inside that band no scale is sent.
                        if ((fingerDistance - mPinchStartDistance >= 10) || (fingerDistance - mPinchStartDistance <= -10)) {
                            float scale = fingerDistance / mPinchStartDistance;
                            // When the fingers reverse direction, the start is reset to the
                            // current distance so the scale restarts from 1.0. For example, with
                            // start 200, last 260 and now 250, the fingers are closing while the
                            // scale is 1.25, so the scale becomes 1.0.
                            if (lastPinchDistance > 0) {
                                // check the pinch's direction to do special process
                                if (fingerDistance < lastPinchDistance && scale > 1.0f) {
                                    mPinchStartDistance = fingerDistance;
                                    scale = fingerDistance / mPinchStartDistance;
                                } else if (fingerDistance > lastPinchDistance && scale < 1.0f) {
                                    mPinchStartDistance = fingerDistance;
                                    scale = fingerDistance / mPinchStartDistance;
                                }
                            }

                            if (focusListener != null) {
                                focusListener.onZoomScale(scale);
                            }

                            lastPinchDistance = fingerDistance;

                        }
                    }
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                upX = eventX;
                upY = eventY;
                // A press at (100,100) and a release at (120,130) are about 36 pixels apart, which
                // is under 40, so a tap is reported at the press point.
                double value = Math.sqrt((eventX - downX) * 1d * (eventX - downX) +
                        (eventY - downY) * (eventY - downY));

                if (value < 40 && focusListener != null) {
                    focusListener.onFocusTap(downX, downY);
                }
            }

            // Consuming every event, the press included, keeps the rest of the gesture coming to
            // this listener.
            return true;
        }
    };

    public interface FocusListener {
        void onFocusStart(MotionEvent event);

        void onZoomScale(float scale);

        void onFocusTap(float downX, float downY);
    }

}
