/*
 * Exit panel for the vertical room toolbar that also binds a guard button. bind delegates to
 * ExitPanel.bindView so the exit flow gets its rootView and presenter, then wires btn_guard to
 * actions.onListClick. hideGuardButton can remove the button from view later.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.view.View;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.fragment2.VertRoomFragment.RoomToolbarActions;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class GuardExitPanel extends ExitPanel<RoomToolbarActions> {

    private View guardButton ;

    /**
     * Does nothing before bind or when the layout has no btn_guard.
     */
    public void hideGuardButton() {
        if (guardButton !=null) {
            guardButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(final View rootView , final RoomToolbarActions actions) {
        super.bindView(rootView,actions);
        guardButton = rootView.findViewById(R.id.btn_guard);
        if (guardButton != null) {
            guardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    actions.onListClick();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }
}
