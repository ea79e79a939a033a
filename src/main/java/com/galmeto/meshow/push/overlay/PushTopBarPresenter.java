/*
 * Top bar variant wired to a PushPanelPresenter: audience and share buttons forward to it, and an
 * optional room-info view asks it to refresh its content. Because the base constructor calls the
 * overridden bindViews, the presenter is captured by the click listeners rather than stored in a
 * field.
 */
package com.galmeto.meshow.push.overlay;

import android.view.View;

import com.galmeto.meshow.push.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class PushTopBarPresenter extends PushBarPresenter<PushPanelPresenter> {

    public PushTopBarPresenter(View view, PushPanelPresenter presenter) {
        super(view, presenter);
    }

    /**
     * Replaces the base binding entirely. The exit button is never bound here, so the base
     * onRoomChanged finds it null and leaves it alone.
     */
    @Override
    protected void bindViews(View view, PushPanelPresenter presenter) {
        // Must be set here, since the base show and hide use topLayout and the base binding does
        // not run.
        topLayout = view.findViewById(R.id.top_layout);
        view.findViewById(R.id.btn_audience).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                presenter.onAudience();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Assumes the layout contains the share button; a missing one throws here.
        view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                presenter.onShare();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The room-info id comes from the room module's R class, and the view is optional in this
        // layout.
        View roomButton = view.findViewById(com.galmeto.meshow.room.R.id.base_roominfo_view);
        if(null != roomButton) {
            roomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    presenter.updateContent();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }
}
