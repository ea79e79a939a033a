/*
 * Binds a top bar's audience and optional exit buttons to a callbacks object and toggles the bar's
 * visibility. Binding happens from the constructor through the overridable bindViews, so a
 * subclass can replace which buttons are wired; when no exit button is bound, room changes leave
 * the bar untouched.
 */
package com.galmeto.meshow.push.overlay;

import android.view.View;

import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class PushBarPresenter<T extends PresenterCallbacks> extends BaseRoomView {
    protected View topLayout;
    private View exitButton;

    public PushBarPresenter(View view, T callbacks) {
        // bindViews is overridable and runs here before subclass fields are initialized; overrides
        // must use only their parameters and fields of this class.
        bindViews(view, callbacks);
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        // Re-shows the exit button on every room change when the layout has one.
        if(null != exitButton) {
            exitButton.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        topLayout.setVisibility(View.GONE);
    }

    protected void bindViews(View view, T callbacks) {
        topLayout = view.findViewById(R.id.top_layout);
        view.findViewById(R.id.btn_audience).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                callbacks.onAudience();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        exitButton = view.findViewById(R.id.btn_exit);
        if(null != exitButton) {
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    callbacks.onExit();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    public void show() {
        topLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void destroy() {

    }
}
