/*
 * Sorts touches on a view into taps, vertical slides and horizontal drags, and reports them to a
 * SlipTouchCallback and an optional ScreenListener. Each gesture starts on ACTION_DOWN, which
 * clears the axis flags and records the raw position. ACTION_MOVE marks an axis once its travel
 * passes 50 pixels and exceeds the other axis. ACTION_UP reports the outcome and clears the flags.
 * Before that, the BaseTouchListener parent gets each event unless blocked is set or a vertical
 * slide is under way, and a true return from it ends handling. While disabled, each event is
 * reported as a tap and is not consumed.
 */
package com.galmeto.meshow.room.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.galmeto.kkcommon.util.BaseTouchListener;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ScreenUtil;
import com.galmeto.meshow.room.widget.SlipView;

public class SlipTouchListener extends BaseTouchListener {
    private final String logTag = SlipTouchListener.class.getSimpleName();
    /**
     * Raw screen coordinates: downX and downY come from ACTION_DOWN, rawX and rawY from the latest
     * ACTION_MOVE; ACTION_UP measures the slide between them.
     */
    private float rawX, rawY, downX, downY;

    private boolean xMoving, yMoving;
    private boolean enabled = true;
    private boolean superDisabled = false;
    /**
     * Set through setBlocked; it keeps events away from the parent listener but does not stop
     * gesture detection here.
     */
    private boolean blocked = false;

    private SlipTouchCallback callback;
    private ScreenUtil.ScreenListener screenListener;
    /** Whether the overlay is cleared; a horizontal drag asks for the other state. */
    private boolean clearMode;

    public interface SlipTouchCallback extends SlipView.OnSlideListener {
        public void onTap(float x, float y);
    }

    public SlipTouchListener(View view, SlipTouchCallback callback) {
        super(view);
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Logger.logInfo(logTag, "touch >> 1");
        // While disabled, every event, each MOVE included, is reported as a tap at the event's
        // view-local coordinates and returned unconsumed.
        if (!enabled) {
            callback.onTap(event.getX(), event.getY());
            Logger.logInfo(logTag, "touch >> 2");
            return false;
        }

        // The flags are cleared before the parent sees DOWN, so a yMoving left over from an
        // earlier gesture cannot keep the parent out of this one.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            xMoving = yMoving = false;
        }

        // Once a vertical slide has started, the parent listener is skipped for the rest of that
        // gesture.
        if (!blocked && !yMoving) {
            Logger.logInfo(logTag, "touch >> 3");
            if (!superDisabled) {
                boolean seized = super.onTouch(view, event);
                Logger.logInfo(logTag, "touch >>  supertouch = " + seized);

                // If the parent consumes the event, the slip logic below never sees it.
                if (seized) {
                    return true;
                }
            }
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xMoving = yMoving = false;
                downX = event.getRawX();
                downY = event.getRawY();
                return true;

            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();

                int xMove = (int) (rawX - downX);
                int yMove = (int) (rawY - downY);

                // Example: down at (100,500) and move to (180,520) gives xMove 80, which is above
                // 50 and above 20, so xMoving is set; yMove 20 stays under the vertical threshold.
                // Once set, xMoving stays true until UP or a new DOWN.
                if (Math.abs(xMove) > 50) {
                    if (Math.abs(xMove) > Math.abs(yMove))
                        xMoving = true;
                }

                if (Math.abs(yMove) > 50) {
                    if (Math.abs(xMove) < Math.abs(yMove)) {
                        yMoving = true;
                        Logger.logInfo(logTag, "touch >>  getAction yMoving= " + Math.abs(yMove)
                                + " , xMoving=" + Math.abs(xMove) + " yMoving=" + yMoving);
                        // The callback can veto a vertical slide: a false return clears yMoving
                        // for this move, but a later move can set it again.
                        if (callback != null) {
                            yMoving = callback.canSlide(yMove);
                        }
                    }
                }

                Logger.logInfo(logTag, "touch >>  getAction yMoving= "
                        + yMoving + " , xMoving=" + xMoving);
                return true;

            case MotionEvent.ACTION_UP:
                // The slide distance is the raw Y of the last MOVE minus the down Y, so a positive
                // value means downward.
                if (yMoving) {
                    if (callback != null) {
                        callback.onSlide(rawY - downY);
                    }
                }

                // If neither axis was marked, the gesture counts as a tap at the down position.
                if (!yMoving && !xMoving) {
                    callback.onTap(downX, downY);
                }
                // A horizontal drag shows the clear screen, or brings the overlay back.
                if (xMoving && !yMoving && screenListener != null) {
                    // clearMode is not changed here, so two drags in a row ask for the same state
                    // unless setClearMode or resetState is called between them.
                    screenListener.onScreenChanged(!clearMode);
                }

                // Clearing here makes the final return false for UP.
                xMoving = yMoving = false;
                break;

            case MotionEvent.ACTION_OUTSIDE:
                Logger.logVerbose("hsw", "ACTION_OUTSIDE           cancel");
                return true;
        }

        Logger.logInfo(logTag, "touch >>  getAction = yMove=" + rawY + " , yDown=" + downY);
        Logger.logInfo(logTag, "touch >>  getAction = " + event.getAction() + " , y=" + yMoving
                + ",x=" + xMoving);

        // Actions that did not return above fall through to here, such as UP and CANCEL; for UP
        // the flags were just cleared, so it returns false.
        return xMoving || yMoving;
    }

    /**
     * Returns the blocked flag set by setBlocked.
     */
    public boolean loadFollowCount() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setScreenListener(ScreenUtil.ScreenListener screenListener) {
        this.screenListener = screenListener;
    }

    public void setClearMode(boolean clearMode) {
        this.clearMode = clearMode;
    }

    /** Drops the gesture in progress and sets the clear mode. */
    public void resetState(boolean clearMode) {
        xMoving = yMoving = false;
        this.clearMode = clearMode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
