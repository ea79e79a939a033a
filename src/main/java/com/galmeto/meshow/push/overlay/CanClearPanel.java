/*
 * Drives a clearable overlay layer whose exit button and touches report to a PanelActions
 * callback. Showing the layer hides the exit button, scrolls the layer back to its origin and
 * notifies the callback; resetScroll scrolls it one screen width over and reports onAudience. The
 * active flag, set by onActivated and cleared by onDeactivated, decides whether touches on the
 * layer are consumed.
 */
package com.galmeto.meshow.push.overlay;

import android.view.MotionEvent;
import android.view.View;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class CanClearPanel extends BaseRoomView {

    private final View exitButton;
    private final View canClearView;
    private boolean active;
    private PanelActions callback;

    public CanClearPanel(View view, final PanelActions callback) {

        canClearView = view.findViewById(R.id.can_clear);
        exitButton = view.findViewById(R.id.btn_exit_in_clear);
        exitButton.setVisibility(View.VISIBLE);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // Uses the constructor argument captured by the listener, not the field assigned
                // below.
                callback.onExit();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        this.callback = callback;
        canClearView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // while active, touches on the clear layer are consumed
                if(active) {
                    CanClearPanel.this.callback.onClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        showClearView();
    }

    public void resetScroll() {
        // Scrolls the layer's content horizontally by the full screen width, moving it out of
        // view, before telling the callback.
        canClearView.scrollTo(AppEnvironment.screenWidth, 0);
        callback.onAudience();
    }

    public void showClearView() {
        // Skips everything when the callback already reports the clear state as active, so
        // repeated room changes do not notify again.
        if(callback != null &&  callback.isClearActive()) {
            return;
        }

        exitButton.setVisibility(View.GONE);
        canClearView.setVisibility(View.VISIBLE);
        canClearView.scrollTo(0, 0);
        callback.onClearShown();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onActivated(int roomType) {
        super.onActivated(roomType);
        active = true;
    }

    @Override
    public void onDeactivated() {
        super.onDeactivated();
        active = false;
    }
}
